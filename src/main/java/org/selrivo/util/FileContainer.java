/*
 * Holds process-wide state for picking files: static vectors of every known file and directory, a
 * current directory id, a selection limit and a counter of selected images. Every field is public
 * and static, so all callers share and mutate the same data. Selection lives in each MyFile's
 * isSelected flag, and the queries find it by scanning m_allFiles. getRemainCount reads the
 * m_cSelImages field rather than counting flags, so it relies on whoever updates that field.
 * MyFile can travel through a Parcel.
 */
package org.selrivo.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Vector;

public class FileContainer {
	
    public static Vector<MyFile> m_allFiles = new Vector<MyFile>();
    public static Vector<MyDir> m_allDirs = new Vector<MyDir>();
    /**
     * Starts at -1, the same value getMyDirId returns when no directory matches.
     */
    public static int m_curDirId = -1;
    public static int MAX_SEL_COUNT = 9;
    public static int m_cSelImages = 0;

    /**
     * Zero or negative values are ignored, keeping the previous limit (9 by default).
     */
    public static void setMaxSelCount(int maxCount) {
        if(maxCount > 0)
            MAX_SEL_COUNT = maxCount;
    }

    /**
     * Goes negative if m_cSelImages exceeds MAX_SEL_COUNT.
     */
    public static int getRemainCount() {
        return MAX_SEL_COUNT - m_cSelImages;
    }

    /**
     * A lookup with a side effect: each call that finds dirPath also adds 1 to that directory's
     * count, so calling it once per file tallies files per directory. The first match wins, and -1
     * means none matched.
     */
    public static int getMyDirId(String dirPath) {
        int nResult = -1;
        int nDirCnt = m_allDirs.size();
        for (int k=0; k<nDirCnt; ++k) {
        	MyDir _myDir = m_allDirs.elementAt(k);
            if (_myDir.getPath().equals(dirPath)) {
                nResult = _myDir.getId();
                _myDir.setCount(_myDir.getCount()+1);
                break;
            }
        }
        return nResult;
    }

    public static class MyDir {

    	int id = 0;
    	String name = "";
    	int count = 0;
    	String mainPath = "";
    	String path = "";
    	int mainId = 0;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
        
        public int getMainId() {
            return mainId;
        }

        public void setMainId(int mainId) {
            this.mainId = mainId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getMainPath() {
            return mainPath;
        }

        public void setMainPath(String mainPath) {
            this.mainPath = mainPath;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }

    public static class MyFile implements Parcelable {
    	boolean isSelected = false;
        int id = 0;
        long size = 0l;
        String dirName = "";
        String path = "";
        String name = "";
        int dirId = 0;


        public MyFile() {
            isSelected = false;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDirName() {
            return dirName;
        }

        /**
         * Besides dirName, this sets path, name and dirName from a full path split on "/".
         * Example: "/sdcard/DCIM/a.jpg" splits into "", "sdcard", "DCIM", "a.jpg", giving name
         * "a.jpg" and dirName "DCIM". A path with no "/" returns false, but path has already been
         * stored. A null path is caught and returns false.
         */
        public boolean setDirName(String fullPath) {
        	boolean bResult = false;
            try {
                this.path = fullPath;
                String[] subs = fullPath.split("\\/");
                if(subs.length < 2)
                    return false;
                this.name = subs[subs.length - 1];
                this.dirName = subs[subs.length - 2];
                bResult = true;
            }catch (Exception e){}
            return bResult;
        }

        public int getDirId() {
            return dirId;
        }

        public void setDirId(int dirId) {
            this.dirId = dirId;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            this.isSelected = selected;
        }

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Field order here must match createFromParcel exactly; the boolean is written as 1 or 0.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(id);
			dest.writeLong(this.size);
			dest.writeString(this.dirName);
			dest.writeString(this.name);
			dest.writeString(this.path);
			dest.writeInt(dirId);
			dest.writeInt(this.isSelected ? 1 : 0);
		}
		
		public static final Creator<MyFile> CREATOR = new Creator<MyFile>()
	    {
			@Override
	        public MyFile createFromParcel(Parcel in)
	        {
				MyFile info = new MyFile();
				info.id = in.readInt();
				info.size = in.readLong();
				info.dirName = in.readString();
				info.name = in.readString();
				info.path = in.readString();
				info.dirId = in.readInt();
				info.isSelected = in.readInt() == 1 ? true : false;
	            return info;
	        }

			@Override
			public MyFile[] newArray(int size) {
				return new MyFile[size];
			}
	    };
    }

    /**
     * Updates every file with this id, not just the first one found.
     */
    public static void changeSelectedFile(int nId, boolean isSelected) {
        if(m_allFiles != null) {
            for (MyFile file : m_allFiles) {
                if(file.getId() == nId) {
                    file.setSelected(isSelected);
                }
            }
        }
    }

    /**
     * A null or blank path is ignored; matching uses exact string equality.
     */
    public static void changeSelectedFile(String strPath, boolean isSelected) {
        if(m_allFiles != null && (strPath != null && !strPath.trim().equals(""))) {
            for (MyFile file : m_allFiles) {
                if(file.getPath().equals(strPath)) {
                    file.setSelected(isSelected);
                }
            }
        }
    }

    public static void initFileState() {
        if(m_allFiles != null) {
            for (MyFile file : m_allFiles) {
                file.setSelected(false);
            }
        }
    }

    /**
     * Returns null when no files are known, but an empty list when files exist and none is
     * selected.
     */
    public static ArrayList<String> getSelectedFilePaths() {
        ArrayList<String> arrPaths = null;
        if(m_allFiles == null || m_allFiles.size() == 0)
            return null;
        arrPaths = new ArrayList<String>();
        for (MyFile file : m_allFiles) {
            if(file.isSelected())
                arrPaths.add(file.getPath());
        }
        return arrPaths;
    }

    public static int getSelectedCount() {
        int count = 0;
        if(m_allFiles == null)
            return count;
        for (MyFile file : m_allFiles) {
            if(file.isSelected())
                count++;
        }
        return count;
    }


}
