/*
 * Loads a URL into an ImageView through Picasso. Every public overload forwards to the
 * eight-argument version, passing -1 for options it does not take and false for centre cropping.
 * That version builds one Picasso request and applies each option only when it is switched on.
 * ImageTarget is a Picasso Target that puts the loaded bitmap into a view and compares equal to
 * any other target wrapping the same view.
 */
package org.selrivo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

public class MyImageLoader {

        /**
         * 通过Picasso库加载图片
         * @param context
         * @param iv  ImageView对象
         * @param url  图片Url
         * @param placeHolder  -1时，不显示
         * @param loadError
         */
        public static void loadImageWithPicasso(Context context,
                                                ImageView iv,String url,
                                                int placeHolder, int loadError,
                                                int width,int maxHeight){
            // No crop; the width and maxHeight pair go straight through as the resize size.
            loadImageWithPicasso(context,iv,url,placeHolder,loadError,false,width,maxHeight);
        }


    /**
     * 通过Picasso库加载图片
     * @param context
     * @param iv  ImageView对象
     * @param url  图片Url
     * @param placeHolder  -1时，不显示
     * @param loadError
     */
    public static void loadImageWithPicasso(Context context,
                                            ImageView iv,String url, int placeHolder,
                                            int loadError, boolean isCenterCrop){
        loadImageWithPicasso(context,iv,url,placeHolder,loadError,isCenterCrop,-1,-1);
    }


    /**
     * 通过Picasso库加载图片
     * @param context
     * @param iv  ImageView对象
     * @param url  图片Url
     * @param placeHolder  -1时，不显示
     * @param loadError
     */
    public static void loadImageWithPicasso(Context context,
                                            ImageView iv,String url, int placeHolder,
                                            int loadError){
        // Both size values are -1, so no resize happens.
        loadImageWithPicasso(context,iv,url,placeHolder,loadError,false,-1,-1);
    }

    /**
     * 通过Picasso库加载图片，加载失败时也显示占位图
     * @param context
     * @param iv  ImageView对象
     * @param url  图片Url
     * @param placeHolder  -1时，不显示
     */
    public static void loadImageWithPicasso(Context context,
                                            ImageView iv,String url, int placeHolder){
        // The placeholder is passed twice, so the same image shows before loading and after a
        // failure.
        loadImageWithPicasso(context,iv,url,placeHolder,placeHolder,false,-1,-1);
    }

    /**
     * Receives the bitmap itself rather than being given to Picasso as a view, and does nothing
     * before loading or on failure.
     */
    public static class ImageTarget implements Target {

        public ImageTarget(ImageView iv){
            this.iv=iv;
        }

        ImageView iv;

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        /**
         * Only success changes the view; the two callbacks above leave whatever image it already
         * had.
         */
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            iv.setImageBitmap(bitmap);
        }

        /**
         * Hash and equality come only from the wrapped view, so iv must be non-null, and two
         * targets for the same view are interchangeable.
         */
        @Override
        public int hashCode() {
            return iv.hashCode();
        }

        @Override
        public boolean equals(Object o) {

            if (o instanceof  ImageTarget){
                return  iv.equals(((ImageTarget) o).iv);
            }
            else
                return false;
        }
    }

    /**
     * 通过Picasso库加载图片
     * @param context
     * @param iv  ImageView对象
     * @param url  图片Url
     */
    public static void loadImageWithPicasso(Context context,
                                            ImageView iv,String url){
        // All options off: no placeholder, no error image, no crop and no resize.
        loadImageWithPicasso(context,iv,url,-1,-1,false,-1,-1);
    }




        /**
         * 通过Picasso库加载图片
         * @param context
         * @param iv  ImageView对象
         * @param url  图片Url
         * @param placeHolder  -1时，不显示
         * @param loadError  加载URL失败时，显示的图像
         */
        public static void loadImageWithPicasso(Context context,
                                                ImageView iv,String url, int placeHolder,
                                                int loadError, boolean isCenterCrop,int width,int height){
            RequestCreator creator= Picasso.with(context)
                    .load(url);

            // Only ids above zero count, so -1 and 0 both mean none; Android resource ids are
            // never 0.
            if (placeHolder>0){//加载前显示的图像
                creator=creator.placeholder(placeHolder);
            }

            if (loadError>0) {

                creator=creator.error(loadError);
            }

            if (isCenterCrop){
                creator=creator.centerCrop();
            }

            // Width alone decides whether to resize; height is passed on unchecked.
            if(width >0){
                creator=creator.resize(width,height);
            }

            // into starts the request, so every option must be set before this line.
            creator.into(iv);
        }



}
