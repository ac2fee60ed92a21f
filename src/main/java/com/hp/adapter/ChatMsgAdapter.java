/*
 * Binds a list of ChatMsg entries to chat rows. Each row shows either the own-side layout or the
 * doctor-side layout, and inside it text, a voice clip, an image or a medical-record summary,
 * chosen by the message's ask type. Voice playback runs through shared fields. A click stores the
 * row position, the length label and the bubble view. playVoice then either starts a download that
 * reports back through videoHandler, or plays the saved file with a frame animation. When a clip
 * ends, updateVideoLength fills in missing lengths and refreshes the list.
 */
package com.hp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.hp.SunshineDoctor.R;
import com.hp.activity.DoctorDetailActivity;
import com.hp.config.AppSavePath;
import com.hp.http.DownLoadFileMgr;
import com.hp.http.VolleyTool;
import com.hp.log.MyLog;
import com.hp.model.ChatMsg;
import com.hp.utils.MediaManager;
import com.hp.utils.SpaceImageDetailActivity;
import com.hp.widget.CircularImage;

import java.io.File;
import java.util.ArrayList;

public class ChatMsgAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ChatMsg> list;
	/**
	 * Bubble width bounds in pixels, set once in the constructor from the screen width.
	 */
	private int maxItemWidth;
	private int minItemWidth;
	// 当前播放的语音是哪一方的，1自己，0对方
	private int whoFlag;
	/**
	 * Pieces of the medical-record summary for the medical row bound most recently; every medical
	 * row reassigns it.
	 */
	private String[] medical;
	/**
	 * Frame animation of the voice bubble now playing; null before any playback and again after
	 * stopVoice ends it.
	 */
	private AnimationDrawable animation;
	/**
	 * Volley listener shared by all bindings; each image request replaces it, so it only refers to
	 * the view requested last.
	 */
	private ImageLoader.ImageListener listener;
	/**
	 * videoLength and voiceAnim point at views of the row whose clip was clicked last; playVoice
	 * and its completion callback draw on voiceAnim, so a click must set it before playback
	 * starts.
	 */
	private TextView videoLength;
	private View voiceAnim;
	/**
	 * Index into list of the clip being played, read by updateVideoLength once playback ends.
	 */
	private int updatePosition;
	/**
	 * Saved-file path worked out by the latest playVoice call; videoHandler plays it again once a
	 * download finishes.
	 */
	private String filePath;

	public ChatMsgAdapter(Context context, ArrayList<ChatMsg> list) {
		this.context = context;
		this.list = list;
		// 获取屏幕宽度
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		// 80% and 20% of the screen width, truncated; a 1080-pixel-wide screen gives 864 and 216.
		maxItemWidth = (int) (outMetrics.widthPixels * 0.8);
		minItemWidth = (int) (outMetrics.widthPixels * 0.2);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ChatMsg getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated and its child views are looked up once, then cached in a
		// ViewHolder kept as the view's tag; recycled rows take the cached holder instead.
		ViewHolder holder;
		/*
		 * 获取convertView视图
		 */
		if (convertView == null) {
			holder = new ViewHolder();
			/*
			 * 可以理解为从vlist获取view　之后把view返回给ListView
			 */
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_chat_item, null);
			holder.time = (TextView) convertView
					.findViewById(R.id.list_say_item_time);

			holder.meLayout = (RelativeLayout) convertView
					.findViewById(R.id.list_say_me_layout);
			holder.meTextContent = (TextView) convertView
					.findViewById(R.id.list_say_me_content);
			holder.meImgContent = (ImageView) convertView
					.findViewById(R.id.list_say_me_img_content);
			holder.meVoiceView = convertView
					.findViewById(R.id.list_say_me_voiceAnim);
			holder.meVoiceLength = (TextView) convertView
					.findViewById(R.id.list_say_me_voice_length);
			holder.meMedicalView = convertView
					.findViewById(R.id.list_say_me_medicalView);
			holder.medicalName = (TextView) convertView
					.findViewById(R.id.list_say_me_medical_item_name);
			holder.medicalSexAge = (TextView) convertView
					.findViewById(R.id.list_say_me_medical_item_sex_and_age);

			holder.heLayout = (RelativeLayout) convertView
					.findViewById(R.id.list_say_he_layout);
			holder.doctorHead = (CircularImage) convertView
					.findViewById(R.id.list_say_he_head);
			holder.heTextContent = (TextView) convertView
					.findViewById(R.id.list_say_he_content);
			holder.heImgContent = (ImageView) convertView
					.findViewById(R.id.list_say_he_img_content);
			holder.heVoiceView = convertView
					.findViewById(R.id.list_say_he_voiceAnim);
			holder.heVoiceLength = (TextView) convertView
					.findViewById(R.id.list_say_he_voice_length);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// True means the image and the doctor head come from a URL through Volley; false means the
		// image is read from the saved file path.
		boolean loadType = list.get(position).getLoadType();

		holder.time.setText(list.get(position).getTime());
		MyLog.e(tag, "position: " + position);
		// 判断是病人还是医生，1病人，2医生
		int questionWho = list.get(position).getAskPeople();
		MyLog.e(tag, "questionWho: " + questionWho);
		// Every branch sets visibility for each bubble part it uses, because a recycled row may
		// still show parts from the message it held before.
		if (questionWho == 1) {
			holder.meLayout.setVisibility(View.VISIBLE);
			holder.heLayout.setVisibility(View.GONE);
			holder.heVoiceLength.setVisibility(View.GONE);

			// 发言
			MyLog.e(tag, "getAskType: " + list.get(position).getAskType());
			if (list.get(position).getAskType() == 1) {
				MyLog.e(tag, "getAskType: 显示文字");
				holder.meImgContent.setVisibility(View.GONE);
				holder.meVoiceView.setVisibility(View.GONE);
				holder.meVoiceLength.setVisibility(View.GONE);
				holder.meTextContent.setVisibility(View.VISIBLE);
				holder.meMedicalView.setVisibility(View.GONE);
				holder.meTextContent.setText(list.get(position).getContent());
			} else if (list.get(position).getAskType() == 2) {
				MyLog.e(tag, "getAskType: 显示录音");
				holder.meImgContent.setVisibility(View.GONE);
				holder.meTextContent.setVisibility(View.GONE);
				holder.meMedicalView.setVisibility(View.GONE);
				holder.meVoiceView.setVisibility(View.VISIBLE);
				holder.meVoiceLength.setVisibility(View.VISIBLE);
				holder.meVoiceView.setTag(list.get(position).getContent());

				// Listeners are set again on every bind, so a recycled view plays the clip of the
				// row it now shows, captured through position.
				holder.meVoiceView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// whoFlag is set before stopVoice runs, so the idle background stopVoice
						// puts back is picked by the side just clicked.
						whoFlag = 1;
						stopVoice();
						// 传递播放动画列表数据下标
						updatePosition = position;
						MyLog.e(tag, "position: " + position);
						MyLog.e(tag, "size: " + list.size());
						MyLog.e(tag, "content: " + list.get(position)
								.getContent());

						// These fields pass the clicked row's views on to playVoice and to its
						// completion callback.
						videoLength = holder.meVoiceLength;
						voiceAnim = holder.meVoiceView;
						playVoice(list.get(position).getContent(), whoFlag);
					}
				});
				// The label is the clip length rounded to whole seconds followed by a quote mark,
				// e.g. 4.5f seconds shows as 5".
				holder.meVoiceLength.setText(Math.round(list.get(position)
						.getSeconds()) + "\"");

			} else if (list.get(position).getAskType() == 3) {
				MyLog.e(tag, "getAskType: 显示图片");
				holder.meImgContent.setVisibility(View.VISIBLE);
				holder.meImgContent.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MyLog.e(tag, "position: " + position);
						MyLog.e(tag, "list url: " + list.get(position)
								.getContent());
						showBigImage(holder.meImgContent, list.get(position)
								.getContent(), list.get(position)
								.getSaveFilePath());
					}
				});

				holder.meTextContent.setVisibility(View.GONE);
				holder.meVoiceView.setVisibility(View.GONE);
				holder.meVoiceLength.setVisibility(View.GONE);
				holder.meMedicalView.setVisibility(View.GONE);

				if (loadType) {
					// 网络加载
					MyLog.e(tag, "getAskType: 网络加载");
					// Volley decodes the image to at most 200 by 200 pixels, showing add_picture
					// while loading and the system delete icon on error; the tag keeps the URL on
					// the view.
					listener = ImageLoader.getImageListener(
							holder.meImgContent, R.drawable.add_picture,
							android.R.drawable.ic_delete);
					VolleyTool
							.getInstance(context)
							.getmImageLoader()
							.get(list.get(position).getContent(), listener, 200,
									200);

					holder.meImgContent.setTag(list.get(position).getContent());
				} else {
					// 本地加载
					MyLog.e(tag, "getAskType: 本地加载");
					// Images not marked for network loading are read from the saved file path
					// through the app's own loader.
					com.hp.utils.ImageLoader mImageLoader = com.hp.utils.ImageLoader.getInstance(3,
							com.hp.utils.ImageLoader.Type.LIFO);
					mImageLoader.loadImage(list.get(position).getSaveFilePath(),
							holder.meImgContent);
				}

			} else {
				// 问题为病历时
				MyLog.e(tag, "getAskType: 显示病历");
				holder.meImgContent.setVisibility(View.GONE);
				holder.meTextContent.setVisibility(View.GONE);
				holder.meVoiceView.setVisibility(View.GONE);
				holder.meVoiceLength.setVisibility(View.GONE);
				holder.meMedicalView.setVisibility(View.VISIBLE);
				// 病历简介：姓名&性别&年龄
				int length = list.get(position).getContent().split("&amp;").length;
				if (length > 1) {
					medical = list.get(position).getContent().split("&amp;");
				} else {
					medical = list.get(position).getContent().split("&");

				}
				MyLog.e(tag, "病历简介： " + list.get(position).getContent());
				holder.meMedicalView
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						});
				holder.medicalName.setText(medical[0]);
				holder.medicalSexAge.setText(medical[1] + "，" + medical[2]);

			}

		} else if (questionWho == 2) {
			// 回答
			holder.heLayout.setVisibility(View.VISIBLE);
			holder.meLayout.setVisibility(View.GONE);
			holder.meVoiceLength.setVisibility(View.GONE);
			// The doctor side starts with only the text view visible, so a type other than 1, 2 or
			// 3 keeps just that view showing.
			holder.heImgContent.setVisibility(View.GONE);
			holder.heVoiceView.setVisibility(View.GONE);
			holder.heVoiceLength.setVisibility(View.GONE);
			holder.heTextContent.setVisibility(View.VISIBLE);
			// Tapping the doctor's head opens the doctor detail screen with this row's doctor id.
			holder.doctorHead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							DoctorDetailActivity.class);
					intent.putExtra("doctorId", list.get(position)
							.getDoctorId());
					context.startActivity(intent);
				}
			});
			// The head image is fetched only when loadType is true, again capped at 200 by 200
			// pixels.
			if (loadType) {
				listener = ImageLoader.getImageListener(holder.doctorHead,
						R.drawable.add_picture, android.R.drawable.ic_delete);
				VolleyTool
						.getInstance(context)
						.getmImageLoader()
						.get(list.get(position).getDoctorHeadUri(), listener,
								200, 200);
				holder.doctorHead
						.setTag(list.get(position).getDoctorHeadUri());
			}

			if (list.get(position).getAskType() == 1) {
				holder.heImgContent.setVisibility(View.GONE);
				holder.heVoiceView.setVisibility(View.GONE);
				holder.heVoiceLength.setVisibility(View.GONE);
				holder.heTextContent.setVisibility(View.VISIBLE);
				holder.heTextContent.setText(list.get(position).getContent());
			} else if (list.get(position).getAskType() == 2) {
				holder.heImgContent.setVisibility(View.GONE);
				holder.heTextContent.setVisibility(View.GONE);
				holder.heVoiceView.setVisibility(View.VISIBLE);
				holder.heVoiceLength.setVisibility(View.VISIBLE);
				holder.heVoiceView.setTag(list.get(position).getContent());

				// Same flow as the own-side voice click, but whoFlag 0 selects the other side's
				// animation and idle background.
				holder.heVoiceView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						whoFlag = 0;
						stopVoice();
						// 传递播放动画列表数据下标
						updatePosition = position;
						videoLength = holder.heVoiceLength;
						voiceAnim = holder.heVoiceView;
						playVoice(list.get(position).getContent(), whoFlag);
					}
				});
				holder.heVoiceLength.setText(Math.round(list.get(position)
						.getSeconds()) + "\"");
			} else if (list.get(position).getAskType() == 3) {
				holder.heImgContent.setVisibility(View.VISIBLE);
				holder.heImgContent.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MyLog.e(tag, "position: " + position);
						MyLog.e(tag, "list url: " + list.get(position)
								.getContent());
						showBigImage(holder.heImgContent, list.get(position)
								.getContent(), list.get(position)
								.getSaveFilePath());
					}
				});

				holder.heTextContent.setVisibility(View.GONE);
				holder.heVoiceView.setVisibility(View.GONE);
				holder.heVoiceLength.setVisibility(View.GONE);

				// Network or local loading follows the same rule as on the own side.
				if (loadType) {
					listener = ImageLoader.getImageListener(
							holder.heImgContent, R.drawable.add_picture,
							android.R.drawable.ic_delete);
					VolleyTool
							.getInstance(context)
							.getmImageLoader()
							.get(list.get(position).getContent(), listener, 200,
									200);

					holder.heImgContent.setTag(list.get(position).getContent());
				} else {
					com.hp.utils.ImageLoader mImageLoader = com.hp.utils.ImageLoader.getInstance(3,
							com.hp.utils.ImageLoader.Type.LIFO);
					mImageLoader.loadImage(list.get(position).getSaveFilePath(),
							holder.heImgContent);
				}

			}

		}

		return convertView;

	}

	/**
	 * Opens the full-size image viewer, passing the remote URL, the saved path and the thumbnail's
	 * on-screen position and size; context must be an Activity for the cast, and the zero
	 * transition turns off the default animation.
	 */
	public void showBigImage(ImageView imageView, String url, String filePath) {
		// 打开新的页面查看图片
		Intent intent = new Intent(context, SpaceImageDetailActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("filePath", filePath);
		// 传递图片在屏幕上的位置和尺寸
		int[] location = new int[2];
		imageView.getLocationOnScreen(location);
		intent.putExtra("locationX", location[0]);
		intent.putExtra("locationY", location[1]);

		intent.putExtra("width", imageView.getWidth());
		intent.putExtra("height", imageView.getHeight());

		context.startActivity(intent);
		((Activity) context).overridePendingTransition(0, 0);
	}

	/**
	 * Ends the running voice animation, if any, and puts back the idle background for the side in
	 * whoFlag; it makes no call to MediaManager.
	 */
	public void stopVoice() {
		MyLog.i(tag, "animation != null: " + (animation != null));
		if (animation != null) {
			MyLog.i(tag, "animation.isRunning(): "
					+ animation.isRunning());
		}
		if (animation != null && animation.isRunning() && voiceAnim != null) {
			// someone has been playing voice message, make it stop
			animation.stop();
			if (whoFlag == 1) {
				voiceAnim
						.setBackgroundResource(R.drawable.chatto_voice_playing);
			} else {
				voiceAnim
						.setBackgroundResource(R.drawable.chat_he_voice_background);
			}
			// Clearing animation turns later stopVoice calls into no-ops until playVoice starts a
			// new one.
			animation = null;
		}
	}

	/**
	 * Receives the download result: what 1 plays filePath, which now exists locally and so takes
	 * the playback branch of playVoice; what -1 shows a short toast.
	 */
	Handler videoHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1: // 下载完成
				MyLog.i(tag, "录音下载成功！ 播放文件");
				playVoice(filePath, whoFlag);

				break;
			case -1: // 下载失败
				MyLog.i(tag, "录音下载失败！");
				Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};
	private String tag = "ChatMsgAdapter";

	public void playVoice(String urlOrPath, final int whoFlag) {
		MyLog.e(tag, "urlOrPath: " + urlOrPath);
		// Only the name after the last slash is kept, e.g. ".../voice/12.amr" gives "12.amr", and
		// the clip is always looked for under that name in the voice save folder.
		String fileName = urlOrPath.substring(urlOrPath.lastIndexOf("/") + 1);
		MyLog.e(tag, "保存文件名 fileName: " + fileName);
		MyLog.e(tag,
				"存放文件路径: " + AppSavePath.getVoiceSavePath(context));
		filePath = AppSavePath.getVoiceSavePath(context) + fileName;
		File file = new File(filePath);
		MyLog.e(tag, "文件是否存在 : " + filePath + "：" + file.exists());
		// 判断urlOrPath是网络路径还是本地路径
		if (urlOrPath.startsWith("http") && !file.exists()) {
			// 网络路径 && 文件不存在
			DownLoadFileMgr dl = new DownLoadFileMgr(context,
					AppSavePath.getVoiceSavePath(context), fileName);
			// The download reports back to videoHandler, so playback resumes there once the file
			// is saved.
			dl.downFile(videoHandler,
					context.getString(R.string.down_load_title),
					context.getString(R.string.down_load_message), true,
					urlOrPath, true);
		} else {

			// Cached and local clips both play from filePath, not urlOrPath; whoFlag 1 picks
			// anim_play_audio, any other value anim_he_play_audio, and voiceAnim must already be
			// set, with a background that is an AnimationDrawable for the cast.
			int animId = R.drawable.anim_he_play_audio;
			if (whoFlag == 1) {
				animId = R.drawable.anim_play_audio;
			}
			// 本地路径
			voiceAnim.setBackgroundResource(animId);
			animation = (AnimationDrawable) voiceAnim.getBackground();
			animation.start();
			// On completion the idle background is restored using the whoFlag parameter captured
			// here, which shadows the field, and then the length is filled in.
			MediaManager.playSound(filePath,
					new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							if (whoFlag == 1) {
								voiceAnim
										.setBackgroundResource(R.drawable.chatto_voice_playing);
							} else {
								voiceAnim
										.setBackgroundResource(R.drawable.chat_he_voice_background);
							}
							updateVideoLength();

						}
					});
		}
	}

	/**
	 * Called when a clip ends, so updatePosition must still index the played row; the player
	 * duration is in milliseconds, e.g. 4500 becomes 4.5f seconds and shows as 5" after the
	 * refresh.
	 */
	public void updateVideoLength() {
		MyLog.e(tag, "file: " + list.get(updatePosition).getContent());
		MyLog.e(tag,
				"Seconds: " + list.get(updatePosition).getSeconds());
		// 时长未知时，用播放器的时长回填并改为本地文件路径
		if (list.get(updatePosition).getSeconds() == 0.0f) {
			MyLog.e(
					tag,
					"updatePosition: " + updatePosition + ", duration: "
							+ MediaManager.getDuration());
			MyLog.e(
					tag,
					"updatePosition: " + updatePosition + ", duration: "
							+ MediaManager.getDuration() / 1000f);
			list.get(updatePosition).setContent(filePath);
			list.get(updatePosition).setSeconds(
					MediaManager.getDuration() / 1000f);
			notifyDataSetChanged();
		}

	}

	/**
	 * Cached child views of one row, covering both the own-side and doctor-side layouts, since
	 * every row inflates both and hides one.
	 */
	class ViewHolder {

		TextView time;

		RelativeLayout meLayout;

		TextView meTextContent;

		ImageView meImgContent;

		View meVoiceView;

		TextView meVoiceLength;

		View meMedicalView;

		TextView medicalName;

		TextView medicalSexAge;

		RelativeLayout heLayout;

		CircularImage doctorHead;

		TextView heTextContent;

		ImageView heImgContent;

		View heVoiceView;

		TextView heVoiceLength;
	}
}
