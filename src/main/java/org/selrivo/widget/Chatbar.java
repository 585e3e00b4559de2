/*
 * A chat input bar that combines a text field, an emoticon panel, a send button, an attach button
 * and a voice/keyboard toggle. onFinishInflate finds the child views by id and sets up click,
 * touch, text-change and back listeners. It registers a local broadcast receiver for voice results
 * and fills the emoticon panel with the same click listener that the send and emoji buttons use.
 * Text changes switch between the send and attach buttons. mChattingMode records the current input
 * mode, and initMyView puts the views back into the keyboard layout. onDestory unregisters the
 * receiver and clears listeners and view references.
 */
package org.selrivo.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.star.love.R;
import com.selrivo.controll.MyGlobal;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;

import java.io.File;

import org.selrivo.emo.MyEmoticonPallete;
import org.selrivo.util.ChatUtil;
import org.selrivo.util.SmileUtils;

public class Chatbar extends FrameLayout {
	View chatView;
	LinearLayout secEmojiPan;
	View secBottomPanel;
	/**
	 * text widget for input text
	 */
	ChatEditText etContent;
	/**
	 * button to click to send message
	 */
	TextView tvSend;
	/**
	 * button to show the emoticon panel
	 */
	ImageView ivEmoji;

	// 切换语音和键盘按钮
	ImageView chatting_mode_btn;
	// 更多功能
	ImageView chatting_attach_btn;
	private boolean mVoiceButtonTouched;
	// 文本是否为空的监听，销毁时移除
	private TextWatcher mTextWatcher;
	// 切换后的输入方式
	private int mChattingMode = 1;
	public static final int CHATTING_MODE_KEYBORD = 1;
	public static final int CHATTING_MODE_VOICE = 2;
	private static final int CANCLE_DANSTANCE = 60;

	// 文字输入区域和语音按钮
	View secEdit;
	Button btnVoice;

	/**
	 * brodecastreceier receiver which receive voice result information
	 */
	MyBroadcastReceiver VoiceResult;

	/**
	 * Receives layout and bottom-area change notifications; each call site checks it for null.
	 */
	OnChatBarListener mOnChatBarListener;
	/**
	 * Receives send and attach requests; may be null, and every caller checks it first.
	 */
	OnChattingFuncListener mOnChattingFuncListener;

	/**
	 * sets the touch listener of the voice button
	 * 
	 * @param touchlistener
	 */
	public void setOnTouchVoiceBtnLtn(OnTouchListener touchlistener) {
		// btnVoice is assigned in onFinishInflate, so this only works after inflation.
		btnVoice.setOnTouchListener(touchlistener);
	}

	/**
	 * adding the ChatterbarListener
	 * 
	 * @param listener
	 */
	public void setOnChatBarSendListener(OnChatBarListener listener) {
		mOnChatBarListener = listener;
	}

	/**
	 * set the chatfunc listener to Chatbar
	 * 
	 * @param chatFuncListener
	 */
	public void setOnChatBarSendListener(
			OnChattingFuncListener chatFuncListener) {
		// Same name as the overload above; the argument's type decides which listener field is
		// set.
		mOnChattingFuncListener = chatFuncListener;
	}

	public Chatbar(Context ctx) {
		this(ctx, null);
	}

	public Chatbar(Context ctx, AttributeSet attrs) {
		this(ctx, attrs, 0);
	}

	public Chatbar(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		mCtx = ctx;
		// The application object must be a MyGlobal, or this cast throws; it supplies the emoticon
		// codes and the page_voice flag.
		myglobal = (MyGlobal) mCtx.getApplicationContext();
	}

	/**
	 * hint text for etContent
	 */
	String hint = "评价";

	/**
	 * set etcontent hint
	 * 
	 * @param _hint
	 */
	public void setHint(String _hint) {
		// A null hint becomes an empty string. Before inflation the value is only stored, and
		// onFinishInflate applies it.
		if (_hint != null) {
			hint = _hint;
		} else {
			hint = "";
		}
		if (etContent != null) {
			etContent.setHint(hint);
		}
	}

	public String getHint() {
		return hint;
	}

	/**
	 * add a string after etcontent
	 * 
	 * @param str
	 *            the string added
	 */
	public void addString(String str) {
		if (str != null) {
			// The text is rebuilt as a plain string, so image spans already in the field are
			// replaced by their raw codes.
			etContent.setText(etContent.getText().toString() + str.trim());
		}
	}

	/**
	 * Shared by ivEmoji, tvSend and, through initEmoticon, every emoticon cell in the palette; the
	 * cells are told apart by their tags.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.ivEmoji:
				etContent.setCursorVisible(true);
				ivEmoji.setSelected(true);
				if (!secEmojiPan.isShown()) {
					secEdit.setEnabled(true);
					ChatUtil.hideKeyboard(mCtx, etContent);
					// The panels are shown 30 ms after the keyboard hide request rather than at
					// once.
					secBottomPanel.postDelayed(new Runnable() {
						@Override
						public void run() {
							secBottomPanel.setVisibility(VISIBLE);
							secEmojiPan.setVisibility(VISIBLE);
							if (mOnChatBarListener != null) {
								mOnChatBarListener.onChangeChatBarBottom(0);
							}
						}
					}, 30);
				}
				break;

			case R.id.tvSend:
				// tvSend is selected only while the trimmed text is non-empty, which the text
				// watcher maintains; otherwise return skips the tag handling below.
				if (tvSend.isSelected()) {
					if (mOnChattingFuncListener != null) {
						mOnChattingFuncListener.onTextSendRequest(etContent
								.getText().toString());
					}
					etContent.setText("");
					break;
				}
				return;

			default:
				break;
			}
			// Emoticon cells carry a tag: "emdt" means delete backwards, and any other tag is
			// emoticon text to insert.
			if (v.getTag() != null) {
				String text = v.getTag().toString();
				Spannable sb;
				String sourceText = etContent.getText().toString();
				if (text.equals("emdt")) {
					if (sourceText.length() > 0) {
						// For example, if the text ends in a listed four-character code, that code
						// is removed; otherwise the last character is removed. The whole result is
						// then re-rendered as spans, with the cursor at its end.
						text = setBackText(sourceText);
						sb = SmileUtils.getSmiledText(mCtx, text,
								etContent.getTextSize());
						etContent.setText(sb, TextView.BufferType.SPANNABLE);
						etContent.setSelection(sb.length());
					}
				} else {
					sb = SmileUtils.getSmiledText(mCtx, text,
							etContent.getTextSize());
					etContent.append(sb);
					// The old length plus the inserted length puts the cursor at the new end of
					// the text.
					etContent.setSelection(sourceText.length() + sb.length());
				}
			}
		}
	};

	// handler 处理器
	public Handler handler = new Handler() {

		// Only PasteRefresh messages, sent by ChatEditText after a paste, are acted on.
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			msg.getData().getInt("state");
			msg.getData().getString("content");
			switch (type) {

			case MyHttpConnection.PasteRefresh:
					String sourceText = etContent.getText().toString();
					// The cursor is read before setText replaces the content, so it can be put
					// back at the same offset afterwards.
					int pos = etContent.getSelectionStart();
					if (sourceText.length() > 0) {
						Spannable sb = SmileUtils.getSmiledText(mCtx,
								sourceText, etContent.getTextSize());
						etContent.setText(sb, TextView.BufferType.SPANNABLE);
						etContent.setSelection(pos);
					}
				break;

			default:
				break;
			}
		}

	};

	Context mCtx;
	MyGlobal myglobal;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		chatView = findViewById(R.id.secChatBar);
		tvSend = (TextView) findViewById(R.id.tvSend);
		tvSend.setOnClickListener(onClickListener);
		ivEmoji = (ImageView) findViewById(R.id.ivEmoji);
		ivEmoji.setOnClickListener(onClickListener);
		etContent = (ChatEditText) findViewById(R.id.etContent);
		// Switches on the back-key interception in ChatEditText.
		etContent.setProcessingBack(true);
		etContent.setHint(hint);
		// Lets the paste hook reach this bar's handler.
		etContent.setHandler(handler);

		// 初始化时候 注册广播 语音接收
		IntentFilter myIntentFilter = new IntentFilter();
		// The receiver is only unregistered in onDestory, so that call must not be skipped.
		myIntentFilter.addAction("com.star.love.action.VoiceInfo");
		VoiceResult = new MyBroadcastReceiver();
		// 注册广播
		LocalBroadcastManager.getInstance(mCtx).registerReceiver(
				VoiceResult, myIntentFilter);

		chatting_mode_btn = (ImageView) findViewById(R.id.chatting_mode_btn);
		chatting_mode_btn.setVisibility(View.VISIBLE);
		// 初始化发送模式按钮
		chatting_mode_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Every toggle, in either direction, first clears the text and hides the keyboard
				// through initMyView.
				initMyView();
				myglobal.page_voice = false;
				if (mChattingMode != CHATTING_MODE_VOICE) {
					mChattingMode = CHATTING_MODE_VOICE;
					chatting_mode_btn
							.setImageResource(R.drawable.chatting_setmode_keyboard_btn_new);
					// 隐藏文字输入区域，显示语言区域
					secEdit.setVisibility(View.GONE);
					btnVoice.setVisibility(View.VISIBLE);
				} else {
					secEdit.setEnabled(true);
					mChattingMode = CHATTING_MODE_KEYBORD;
					chatting_mode_btn
							.setImageResource(R.drawable.chatting_setmode_voice_btn_new);
					// 隐藏语言区域，显示文字输入区域
					secEdit.setVisibility(View.VISIBLE);
					btnVoice.setVisibility(View.GONE);
					etContent.requestFocus();
					ChatUtil.showKeyboard(mCtx, etContent);
				}

			}
		});

		chatting_attach_btn = (ImageView) findViewById(R.id.chatting_attach_btn);
		// Attach notifies both listeners, resets the bar, forces keyboard mode and hides the
		// cursor. 200 ms later it hides the bottom and emoji panels.
		chatting_attach_btn
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (mOnChatBarListener != null) {
							mOnChatBarListener.onChangeChatBarBottom(0);
						}
						if (mOnChattingFuncListener != null) {
							mOnChattingFuncListener.onAddRequest();
						}
						initMyView();
						secEdit.setEnabled(false);
						// 隐藏文本框光标
						etContent.setCursorVisible(false);
						if (mChattingMode == CHATTING_MODE_VOICE) {
							mChattingMode = CHATTING_MODE_KEYBORD;
							chatting_mode_btn
									.setImageResource(R.drawable.chatting_setmode_voice_btn_new);
						}
						secBottomPanel.postDelayed(new Runnable() {

							@Override
							public void run() {
								secBottomPanel.setVisibility(GONE);
								secEmojiPan.setVisibility(GONE);
								if (mOnChatBarListener != null) {
									mOnChatBarListener.onChangeChatBarBottom(0);
								}
							}
						}, 200);

					}
				});
		chatting_attach_btn.setVisibility(View.VISIBLE);
		tvSend.setVisibility(View.GONE);
		// Looked up after the click listeners that use it are created; those listeners read the
		// field only when clicked, so this later assignment is enough.
		secEdit = findViewById(R.id.secEdit);

		btnVoice = (Button) findViewById(R.id.voice_record_bt);

		etContent
				.setOnBackPressListener(new ChatEditText.OnBackPressListener() {
					@Override
					public boolean onBackPressed() {
						// Back is taken when the window's soft input mode is
						// SOFT_INPUT_STATE_VISIBLE or the bottom panel is shown. dropMyView keeps
						// the typed text. Returning false leaves the key to normal handling.
						boolean handled = false;
						if (((Activity) mCtx).getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
								|| secBottomPanel.isShown()) {
							dropMyView();
							handled = true;
						}
						return handled;
					}
				});

		// 区分文本是否为空的监听
		etContent.addTextChangedListener(mTextWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Text made only of whitespace counts as empty, so the attach button stays
				// visible.
				if (!etContent.getText().toString().trim().equals("")) {
					tvSend.setSelected(true);
					tvSend.setVisibility(View.VISIBLE);
					chatting_attach_btn.setVisibility(View.GONE);
				} else {
					tvSend.setSelected(false);
					tvSend.setVisibility(View.GONE);
					chatting_attach_btn.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		etContent.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On touch-down the field is re-enabled and, if the bottom panel is up, the panel
				// is hidden 200 ms later.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					secEdit.setEnabled(true);
					etContent.setCursorVisible(true);
					if (secBottomPanel.isShown()) {
						secBottomPanel.postDelayed(new Runnable() {
							@Override
							public void run() {
								secBottomPanel.setVisibility(GONE);
							}
						}, 200);
					}
					ivEmoji.setSelected(false);
					if (mOnChatBarListener != null) {
						mOnChatBarListener.onChangeChatBarBottom(0);
					}
				}
				// Returning false lets the EditText still handle the touch itself, so focus and
				// cursor placement still work.
				return false;
			}
		});
		// Assigned after the listeners that refer to it; those listeners only read it when events
		// arrive.
		secBottomPanel = findViewById(R.id.secBottomPanel);
		secEmojiPan = (LinearLayout) findViewById(R.id.secEmojiPan);

		MyEmoticonPallete pal = new MyEmoticonPallete(mCtx, secEmojiPan,myglobal.emoticons);
		// The emoticon pane is the full screen width wide and half of that tall.
		pal.setPaneSize(MyGlobal.SCR_WIDTH, MyGlobal.SCR_WIDTH / 2); // 表情框
		pal.initEmoticon(onClickListener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mOnChatBarListener != null) {
			// Forwards every layout pass, changed or not, to the listener.
			mOnChatBarListener.onSizeChanged(changed, left, top, right, bottom);
		}
	}

	/**
	 * voice result refresh
	 */
	private void voice_refrish() {
		// Shows a toast, then returns the bar to keyboard mode with empty text and the keyboard
		// open.
		MyUtil.showToast("说话时间太短！", mCtx);
		initMyView();
		myglobal.page_voice = false;
		secEdit.setEnabled(true);
		mChattingMode = CHATTING_MODE_KEYBORD;
		chatting_mode_btn.setImageResource(R.drawable.chatting_setmode_voice_btn_new);
		secEdit.setVisibility(View.VISIBLE);
		btnVoice.setVisibility(View.GONE);
		etContent.requestFocus();
		ChatUtil.showKeyboard(mCtx, etContent);
	}

	/**
	 * set this view is Visiblity
	 * 
	 * @param visibility
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// GONE resets the views and the mode. Any other value hides the bottom panel and opens the
		// keyboard, which needs the views from onFinishInflate.
		if (visibility == GONE) {
			initMyView();
			mChattingMode = CHATTING_MODE_KEYBORD;
		} else {
			if (secBottomPanel.isShown()) {
				ivEmoji.setSelected(false);
				secBottomPanel.setVisibility(GONE);
			}
			etContent.requestFocus();
			ChatUtil.showKeyboard(mCtx, etContent);
		}
	}

	public void startEdit() {
		etContent.requestFocus();
		ChatUtil.showKeyboard(mCtx, etContent);
	}

	/**
	 * initial the view
	 */
	public void initMyView() {
		// An exception at any step ends the reset there and is ignored, for example after
		// onDestory has cleared view fields.
		try {
			ivEmoji.setSelected(false);
			etContent.setText("");
			ChatUtil.hideKeyboard(mCtx, etContent);
			tvSend.setSelected(false);
			secBottomPanel.setVisibility(GONE);
			tvSend.setVisibility(GONE);
			chatting_attach_btn.setVisibility(View.VISIBLE);
			chatting_mode_btn.setVisibility(View.VISIBLE);
			chatting_mode_btn
					.setImageResource(R.drawable.chatting_setmode_voice_btn_new);
			secEdit.setVisibility(View.VISIBLE);
			btnVoice.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	// 当chatbar 处于键盘模式时，收起键盘和表情面板
	public void dropChatView() {
		// Only acts in keyboard mode; in voice mode nothing changes.
		if (mChattingMode == CHATTING_MODE_KEYBORD) {
			ChatUtil.hideKeyboard(Chatbar.this.mCtx, Chatbar.this.etContent);
			Chatbar.this.secBottomPanel.setVisibility(View.GONE);
			secEmojiPan.setVisibility(View.GONE);
			ivEmoji.setSelected(false);
		}
	}

	public void dropMyView() {
		// The text is saved before initMyView clears it, then put back with emoticon codes shown
		// as images, and the mode is forced to keyboard.
		String preContent = etContent.getText().toString();
		initMyView();
		mChattingMode = CHATTING_MODE_KEYBORD;
		etContent.setText(SmileUtils.getSmiledText(mCtx, preContent,
				etContent.getTextSize()), TextView.BufferType.SPANNABLE);
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the voice-result action registered in onFinishInflate triggers the refresh.
			if (intent != null && intent.getAction() != null
					&& intent.getAction().equals("com.star.love.action.VoiceInfo")) {
				voice_refrish();
			}
		}

	}

	public interface OnChatBarListener {
		public void onChatBarClose();

		public void onSendText(String message);

		public void onSizeChanged(boolean changed, int left, int top,
				int right, int bottom);

		public void onChangeChatBarBottom(int type);
	}

	public interface OnChattingFuncListener {
		/**
		 * when user click the add button
		 */
		public void onAddRequest();

		/**
		 * when user click the sen button in etContent
		 * 
		 * @param mContent
		 */
		public void onTextSendRequest(String mContent);
	}

	// 工具类

	private int getMetricsDensity(Context context, float height) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(displayMetrics);
		// Converts a dp value to pixels using densityDpi over 160; for example, 10 at 480 dpi
		// gives 30.
		return Math.round(height * displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	}

	public long getAvailaleSize() {
		File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Multiplication is done in long, then two integer divisions by 1024 truncate to MiB; for
		// example, 1000 blocks of 4096 bytes gives 3.
		return availableBlocks * blockSize / 1024 / 1024; // MIB单位
	}

	public static boolean isExistExternalStore() {
		// True only when the external storage state is MEDIA_MOUNTED.
		return android.os.Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	private void onPause() {
	}

	/**
	 * 注销广播并释放监听和视图引用
	 */
	public void onDestory() {
		 try {
			    if( VoiceResult!=null)
				  LocalBroadcastManager.getInstance(mCtx).unregisterReceiver(VoiceResult);
		mCtx = null;
		myglobal=null;
		chatView = null;
		secBottomPanel = null;
		secEmojiPan = null;

		etContent.setOnTouchListener(null);
		etContent.setOnClickListener(null);
		etContent.removeTextChangedListener(mTextWatcher);
		tvSend.setOnClickListener(null);
		tvSend = null;
		ivEmoji.setOnClickListener(null);
		ivEmoji = null;
		chatting_mode_btn.setOnClickListener(null);
		chatting_mode_btn = null;
		chatting_attach_btn.setOnClickListener(null);
		chatting_attach_btn = null;
		secEdit = null;

		btnVoice.setOnClickListener(null);
		btnVoice.setOnTouchListener(null);
		mOnChatBarListener = null;
		mOnChattingFuncListener = null;
			} catch (Exception e) {
			}

	}

	/**
	 * Precondition: sourceText must be non-empty, or the one-character trim throws; the click
	 * handler only calls this when length > 0.
	 */
	public String setBackText(String sourceText) {
		boolean removedEmoticon = false;
		// Only the last four characters are compared with the emoticon codes. For example, six
		// characters become two on a match and five otherwise.
		if (sourceText.length() >= 4) {
			String temp = sourceText.substring(sourceText.length() - 4);
			for (int i = 0; i < myglobal.emoticons.length; i++) {
				if (myglobal.emoticons[i].equals(temp)) {
					sourceText = sourceText.substring(0,
							sourceText.length() - 4);
					removedEmoticon = true;
					break;
				}
			}
		}
		if (!removedEmoticon) {
			sourceText = sourceText.substring(0, sourceText.length() - 1);
		}
		return sourceText;
	}

	/**
	 * 将文本中的表情符号替换为图片
	 */
	public SpannableStringBuilder getSendText(String text) {

		// Emoticon codes are matched to drawable resources by name in this package.
		String packName = mCtx.getPackageName();

		SpannableStringBuilder retStr = new SpannableStringBuilder(text);
        Resources res = getResources();
		for (int num = 0; num < myglobal.emoticons.length; num++) {

			int currentIndex = 0;
			int strLength = 0;
			while (true) {
				String temp = myglobal.emoticons[num];
				// The search starts past the previous match; on the first pass both values are 0,
				// so it starts at the beginning.
				currentIndex = text.indexOf(temp, currentIndex + strLength);
				if (currentIndex > -1) {
					int id = res.getIdentifier(temp, "drawable",packName);
					strLength = temp.length();
					Bitmap bmSrc = BitmapFactory.decodeResource(res, id);
					// Each image is a square scaled to SCR_WIDTH * SCR_DENSITY / 15 pixels; for
					// example, width 720 at density 2 gives 96. Each match decodes its bitmap
					// again.
					Bitmap bmDst = Bitmap.createScaledBitmap(bmSrc,
							(int) (MyGlobal.SCR_WIDTH * MyGlobal.SCR_DENSITY / 15.0F),
							(int) (MyGlobal.SCR_WIDTH * MyGlobal.SCR_DENSITY / 15.0F), true);
					// Exclusive-exclusive spans do not grow when text is inserted at either edge.
					retStr.setSpan(new ImageSpan(bmDst), currentIndex,currentIndex + strLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else
					break;
			}
		}

		return retStr;
	}
}
