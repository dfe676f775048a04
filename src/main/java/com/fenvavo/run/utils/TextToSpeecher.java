/*
 * Turns running events into spoken announcements built from prerecorded voice clips and plays them
 * through one MediaPlayer field. Numbers and durations are broken into SoundFactory clip
 * sequences, which createMp3File joins byte by byte into one file in the app's files directory
 * before playback; single clips play straight from their raw resource. Between announcements a
 * looping silent track holds audio focus: each play method first releases it via
 * stopLoopSilentMusic, and their completion listeners restart it. Queued announcements go through
 * the static soundQueue, whose head is the one being spoken; playSequenceSoundStack removes the
 * head when it ends and starts the next.
 */
package com.fenvavo.run.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.dao.UserConfig;
import com.fenvavo.run.engine.GpsNewEngine;
import com.fenvavo.run.service.DbService;

import io.chgocn.plug.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Used as a process-wide singleton through getInstance; the single mediaPlayer field holds either
 * the looping silent player or a speech player, never both.
 */
public class TextToSpeecher {
	private static TextToSpeecher instance;
	private Context context;
	private MediaPlayer mediaPlayer;
	private int currentVolume;
	private PlayCompleteListener playCompleteListener;
	private static final String logTag = TextToSpeecher.class.getSimpleName();
	/**
	 * Pending announcements in arrival order, index 0 being the one spoken now. Enqueue methods
	 * add an entry and start playback only when it is the sole one, so later entries wait for
	 * playSequenceSoundStack's completion listener; playSound and playSequenceSound clear the
	 * whole list when they complete.
	 */
	private static List<List<SoundFactory>> soundQueue = new ArrayList<>();
	/**
	 * Set only from onPrepared, so it stays false while a silent player is still preparing.
	 */
	private boolean silentMusicPlaying = false;
	/**
	 * Set by speechSportFinish and cleared nowhere in this class; once set, playSound's completion
	 * leaves the silent loop off instead of restarting it.
	 */
	private boolean sportFinished;

	AudioManager audioManager;

	/**
	 * 语音类型
	 * 
	 */
	public enum SoundFactory {
		ZERO(0), ONE(1), TWO(2), THREE(3), FOUR(4), FIVE(5), SIX(6), SEVEN(7), EIGHT(8), NINE(9), TEN(10), HUNDRED(11), KILOMETER(14), Full_Marathon(
				15), half_marathon(42), Hour(16), Minute(17), Second(18), Run_Start(19), PauseSport(20), Finish(21), Continue(
						22), accelerate(33), decelerate(34), device_Connected(35), device_Disconnect(36), please_acc(
								48), please_dec(49), Gps_Rich(23), Gps_Poor(24), ComeOn(25), Great(26), Wonderful(
										27), current_hr(37), low(38), high(39), hr_lost(40), hr_resume(
												41), hr_warm_up(42), hr_fating_burning(
														43), hr_Heart_and_lung(44), hr_stamina(45), hr_anaerobic(
																46), current_hr_range(47), Achieve(28), AveragePace(
																		29), Spend_Time(
																				30), Previous_Km_Spend_Time(
																						31), Goal_Finished(32);

		/**
		 * The argument is discarded, so the numbers in the constant list affect nothing here; each
		 * constant's clip comes from soundResIds instead.
		 */
		private SoundFactory(int Value) {
		}

		/**
		 * Maps a single digit 0 to 9 to its constant; any other value, such as 10 or -1, falls
		 * through to ZERO.
		 */
		public static SoundFactory getValue(int i) {
			SoundFactory soundFactory = ZERO;
			switch (i) {
			case 0:
				soundFactory = ZERO;
				break;
			case 1:
				soundFactory = ONE;
				break;
			case 2:
				soundFactory = TWO;
				break;
			case 3:
				soundFactory = THREE;
				break;
			case 4:
				soundFactory = FOUR;
				break;
			case 5:
				soundFactory = FIVE;
				break;
			case 6:
				soundFactory = SIX;
				break;
			case 7:
				soundFactory = SEVEN;
				break;
			case 8:
				soundFactory = EIGHT;
				break;
			case 9:
				soundFactory = NINE;
				break;
			}
			return soundFactory;
		}

		public static String getText(SoundFactory soundCode) {
			return "";
		}

	}

	/**
	 * Private so instances come only from getInstance; the clip map is filled here, before any
	 * play method can run.
	 */
	private TextToSpeecher(Context context) {
		this.context = context;
		audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
		initSoundResources();
	}

	/**
	 * Appends hours, minutes and seconds as clips, skipping hours and minutes when zero but always
	 * speaking seconds. Example: 3725 gives h=1, m=62%60=2, s=(3725000%60000)/1000=5, so ONE Hour
	 * TWO Minute FIVE Second; 120 gives TWO Minute ZERO Second.
	 */
	private void appendDuration(long totalSeconds, List<SoundFactory> sounds) {
		int h = (int) (totalSeconds / 3600);
		if (h > 0) {
			sounds.addAll(convertNumToSpeech(String.valueOf(h)));
			sounds.add(SoundFactory.Hour);
		}

		int m = (int) ((totalSeconds / 60) % 60);
		if (m > 0) {
			sounds.addAll(convertNumToSpeech(String.valueOf(m)));
			sounds.add(SoundFactory.Minute);
		}

		int s = (int) (((totalSeconds * 1000) % 60000) / 1000);
		sounds.addAll(convertNumToSpeech(String.valueOf(s)));
		sounds.add(SoundFactory.Second);
		
		Logger.e("TAG", "hour:"+h+"minute:"+m+"second:"+((totalSeconds * 1000) % 60000) / 1000);
	}

	private void duck() {
	}

	/**
	 * Creates the instance on the first call and returns it afterwards; only the application
	 * context is kept, so the Activity or Service passed in is not retained, and later calls
	 * ignore their argument.
	 */
	public static TextToSpeecher getInstance(Context context) {
		if (instance == null) {
			instance = new TextToSpeecher(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns the music stream's volume index as AudioManager reports it, a step between 0 and
	 * getStreamMaxVolume.
	 */
	private int getCurrentVolume() {
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * 是否需要保持音频播放
	 */
	public boolean isNeedKeepAlive() {
		// Always true, so the early return in playLoopSilentMusic never triggers.
		return true;
	}

	/**
	 * Filled by initSoundResources in the constructor; createMp3File and playSound look up each
	 * clip's raw resource id here.
	 */
	Map<SoundFactory, Integer> soundResIds = new HashMap<>();
	/**
	 * Recorded per playback from isVolumeLow so the completion listener knows whether to call
	 * restoreVolume.
	 */
	private boolean ducking = false;

	private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			// On a transient loss the player volume is set to half of full gain,
			// and a full gain restores it. On a permanent loss focus is abandoned while playback
			// keeps running.
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				float duckVolume = 0.5f;
				if (mediaPlayer != null) {
					mediaPlayer.setVolume(duckVolume, duckVolume);
				}
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				if (mediaPlayer != null) {
					mediaPlayer.setVolume(getCurrentVolume(), getCurrentVolume());
				}
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				audioManager.abandonAudioFocus(audioFocusListener);
			}
		}
	};

	/**
	 * Requests transient focus on the music stream that allows others to duck; returns true only
	 * when granted, and every caller skips playback otherwise.
	 */
	private boolean requestAudioFocus() {
		int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
		return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	/**
	 * 将一串数字分解为语音片段列表
	 */
	public List<SoundFactory> convertIntegerSpeech(String numberStr) {
		Logger.e(logTag, "numberStr: " + numberStr);
		// Digits are read left to right: each nonzero digit is spoken, followed by TEN at
		// positions 2, 4, 5, 6 or 8 from the right and HUNDRED at 3 or 7, and a leading 1 in a
		// two-digit number is dropped so 15 reads TEN FIVE. Example: 25 gives TWO TEN FIVE; 150
		// gives ONE HUNDRED FIVE TEN.
		List<SoundFactory> speeches = new ArrayList<>();
		char[] digits = numberStr.toCharArray();
		// More than nine characters gives an empty list, as does an empty string; a non-digit
		// character such as '-' makes Integer.parseInt throw NumberFormatException.
		if (digits.length > 9) {
			return speeches;
		}
		for (int i = 0; i < digits.length; i++) {
			{
				int parseInt = Integer.parseInt(String.valueOf(digits[i]));
				if (parseInt > 0 && parseInt <= 9) {
					if (parseInt == 1) {
						if (!(digits.length == 2 && i == 0)) {
							speeches.add(SoundFactory.getValue(parseInt));
							Logger.e(logTag, "parseInt: " + parseInt);
						}
					} else {
						speeches.add(SoundFactory.getValue(parseInt));
						Logger.e(logTag, "不是1 parseInt: " + parseInt);
					}

					switch (digits.length - i) {
					case 1:
						// 个位不处理
						break;
					case 2:
					case 6:
						speeches.add(SoundFactory.TEN);
						Logger.e(logTag, "添加十");
						break;
					case 3:
					case 7:
						speeches.add(SoundFactory.HUNDRED);
						break;
					case 4:
					case 8:
						speeches.add(SoundFactory.TEN);
						break;
					case 5:
						speeches.add(SoundFactory.TEN);
						break;
					case 9:
					default:
						break;
					}
				}
			}

			if (i == digits.length - 4) {

			}

			// 尚未添加过十时，为当前的0补读零
			if (i < digits.length && (digits[i] == '0')) {
				// contains checks everything collected so far, so once any TEN has been spoken no
				// zero is added: 10 reads TEN alone, while 105 reads ONE HUNDRED ZERO FIVE.
				if (!speeches.contains(SoundFactory.TEN)) {
					String subString = numberStr.substring(i, digits.length);
					Logger.e(logTag, "subString2 : " + subString);
					speeches.add(SoundFactory.getValue(0));
				}
			}
		}
		// When more than one ZERO was collected all of them are removed, each remove call taking
		// the first remaining one; a lone ZERO stays. Example: 100 collects ONE HUNDRED ZERO ZERO
		// and returns ONE HUNDRED, while 0 returns ZERO.
		int count = 0;
		for (int i = 0; i < speeches.size(); i++) {
			if (speeches.get(i) == SoundFactory.ZERO) {
				count++;
			}
		}
		Logger.e(logTag, "count : " + count);
		if (count > 1) {
			for (int i = 0; i < count; i++) {
				speeches.remove(SoundFactory.ZERO);
			}
		}
		return speeches;
	}

	/**
	 * 分解数字为语音片段列表
	 */
	public List<SoundFactory> convertNumToSpeech(String number) {
		List<SoundFactory> speeches = new ArrayList<>();
		String strNum = String.valueOf(number);
		if (strNum.indexOf(".") > 0) { // 判断是否有小数点 and 如果strNum是整数这里会直接返回-1跟0不一样。
			String[] split = strNum.split("\\.");
			if (split.length == 2) {
				String strInteger = split[0]; // 整数部分
				String strFloat = split[1]; // //小数部分
				
			}
		} else {
			// Reached when there is no dot or the dot is the first character; the whole string
			// goes to convertIntegerSpeech, so its nine-character limit and digit-only rule apply.
			Logger.e(logTag, "convert int to str");
			speeches.addAll(convertIntegerSpeech(number));
		}
		return speeches;
	}

	/**
	 * 把语音片段串联起来并创建为mp3文件
	 * 
	 * @param mp3Filename
	 *            文件全路径
	 */
	public void createMp3File(List<SoundFactory> audios, String mp3Filename) throws IOException {
		// Any earlier file at the path is removed, then the clips are written into a fresh one.
		File tmp = new File(mp3Filename);
		if (tmp.exists()) {
			tmp.delete();
		}
		Vector<InputStream> vector = new Vector<>();
		// Every SoundFactory needs an entry in soundResIds: a missing one leaves id null, and
		// unboxing it throws NullPointerException before the output file is opened.
		for (SoundFactory soundCode : audios) {
			Integer id = soundResIds.get(soundCode);
			vector.add(context.getResources().openRawResource(id));
		}
		// SequenceInputStream reads each clip to its end before moving to the next, so the file
		// holds the clips' raw bytes concatenated in list order, copied 1 KB at a time.
		SequenceInputStream sequenceInputStream = new SequenceInputStream(vector.elements());
		FileOutputStream fos = new FileOutputStream(mp3Filename);
		byte[] buffer = new byte[1024];
		int length;
		while ((length = sequenceInputStream.read(buffer)) != -1) {
			fos.write(buffer, 0, length);
		}
		fos.close();
		sequenceInputStream.close();
	}

	/* 循环播放无声音乐 */
	public void playLoopSilentMusic() {
		if (!isNeedKeepAlive()) {
			return;
		}
		// A running loop is released first so only one silent player exists; this also drops
		// focus, which is requested again just below.
		if (silentMusicPlaying) {
			stopLoopSilentMusic();
		}
		try {
			// Nothing is created while mediaPlayer is already set, for example while a silent
			// player is still preparing, since silentMusicPlaying is false until it starts and so
			// the stop above is skipped.
			if (requestAudioFocus() && mediaPlayer == null) {
				{
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setLooping(true);
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					final AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.silent);
					if (afd != null) {
						mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
						afd.close();
						// Preparation runs in the background; playback starts and
						// silentMusicPlaying is set from onPrepared.
						mediaPlayer.prepareAsync();
						mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								Logger.e(logTag, "播放无声音乐");
								silentMusicPlaying = true;
								mediaPlayer.start();
							}
						});
						mediaPlayer.setOnErrorListener(new OnErrorListener() {
							@Override
							public boolean onError(MediaPlayer mp, int what, int extra) {
								// On error the player is torn down and the loop rebuilt from
								// scratch, which requests focus again.
								if (mediaPlayer != null) {
									mediaPlayer.reset();
									mediaPlayer.release();
									mediaPlayer = null;
								}
								playLoopSilentMusic();// 无声音乐出错的时候，需要重新播放
								return false;
							}
						});
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A setup failure leaves mediaPlayer null so a later call can build a new player.
			mediaPlayer = null;
		}
	}

	/* 以下语音播放方法需要在播放前结束无声音乐的播放 */

	/**
	 * 播放语音片段列表
	 */

	public void playSequenceSound(final List<SoundFactory> audios) {
		// Releases whatever player is current, the silent loop or a speech still playing, before
		// building the new one.
		stopLoopSilentMusic();
		// While getCallingStatue() is true the caller's list is emptied and nothing plays; the
		// silent loop also stays off.
		if (((AppContext) context.getApplicationContext()).getCallingStatue()) {
			audios.clear();
			return;
		}
		if (audios != null && audios.size() > 0) {
			// playSequenceSound and playSequenceSoundStack write the same sound.mp3, overwritten
			// on each call.
			String filePath = context.getFilesDir() + File.separator + "sound.mp3";
			try {
				createMp3File(audios, filePath);
				File tempSoundFile = new File(filePath);
				if (tempSoundFile.exists()) {
					ducking = false;
					// isVolumeLow is true above 70% of the maximum volume; the flag decides
					// whether completion calls restoreVolume.
					if (isVolumeLow()) {
						ducking = true;
						duck();
					}
					try {
						if (requestAudioFocus() && mediaPlayer == null) {
							mediaPlayer = MediaPlayer.create(context, Uri.parse(filePath));
							if (mediaPlayer != null) {
								mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
								mediaPlayer.setVolume(getCurrentVolume(), getCurrentVolume());
								mediaPlayer.start();
								// Frees the player, gives up focus, notifies the listener, then
								// empties the whole soundQueue, dropping queued announcements,
								// before the silent loop resumes.
								mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										if (mediaPlayer != null) {
											mediaPlayer.release();
											mediaPlayer = null;
										} else {
											mp.release();
										}
										if (ducking) {
											restoreVolume();
										}
										if (audioManager != null) {
											audioManager.abandonAudioFocus(audioFocusListener);
										}
										if (playCompleteListener != null) {
											playCompleteListener.onPlayComplete();
										}
										if (soundQueue.size() != 0) {
											soundQueue.clear();
										}
										/* 重新播放无声音乐 */
										playLoopSilentMusic();
									}
								});
								// As in playSequenceSoundStack, returning false routes to the
								// completion listener, which here clears soundQueue and restarts
								// the silent loop.
								mediaPlayer.setOnErrorListener(new OnErrorListener() {
									@Override
									public boolean onError(MediaPlayer mp, int what, int extra) {
										if (mediaPlayer != null) {
											mediaPlayer.reset();
										}
										mediaPlayer = null;
										return false;
									}
								});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						mediaPlayer = null;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * synchronized so direct calls and calls from the completion and skip paths build one file and
	 * player at a time; audios is normally soundQueue's head.
	 */
	public synchronized void playSequenceSoundStack(final List<SoundFactory> audios) {
		stopLoopSilentMusic();
		// During a call both this list and the whole queue are cleared, so nothing queued is
		// spoken afterwards.
		if (((AppContext) context.getApplicationContext()).getCallingStatue()) {
			audios.clear();
			if (soundQueue.size() > 0) {
				soundQueue.clear();
			}
			Logger.e(logTag, "清理");
			return;
		}
		if (audios != null && audios.size() > 0) {
			Logger.e(logTag, "播放");
			// Turns true only after start(); denied focus, a null from MediaPlayer.create, an
			// exception or a missing file all leave it false and end in skipQueueHead.
			boolean started = false;
			String filePath = context.getFilesDir() + File.separator + "sound.mp3";
			try {
				createMp3File(audios, filePath);
				File tempSoundFile = new File(filePath);
				if (tempSoundFile.exists()) {
					ducking = false;
					if (isVolumeLow()) {
						ducking = true;
						duck();
					}
					try {
						if (requestAudioFocus() && mediaPlayer == null) {
							mediaPlayer = MediaPlayer.create(context, Uri.parse(filePath));
							if (mediaPlayer != null) {
								mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
								mediaPlayer.setVolume(getCurrentVolume(), getCurrentVolume());
								mediaPlayer.start();
								started = true;
								mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										if (mediaPlayer != null) {
											mediaPlayer.release();
											mediaPlayer = null;
										} else {
											mp.release();
										}
										if (ducking) {
											restoreVolume();
										}
										if (audioManager != null) {
											audioManager.abandonAudioFocus(audioFocusListener);
										}
										Logger.e(logTag, "播放完毕。。。。。。");
										if (playCompleteListener != null) {
											Logger.e(logTag, "播放完毕2222222");
											playCompleteListener.onPlayComplete();
										}
										// 单次播放结束，移除这条语音的集合//
										if (soundQueue.size() > 0) {
											// Removing index 0 relies on the head being the entry
											// just spoken.
											soundQueue.remove(0);
										}
										if (soundQueue.size() > 0) {// 还有要读的内容，继续播放
											playSequenceSoundStack(soundQueue.get(0));
										} else {
											/* 重新播放无声音乐 */
											playLoopSilentMusic();
										}
									}
								});
								mediaPlayer.setOnErrorListener(new OnErrorListener() {
									@Override
									public boolean onError(MediaPlayer mp, int what, int extra) {
										Logger.e(logTag, "播放出错");
										if (mediaPlayer != null) {
											mediaPlayer.reset();
										}
										mediaPlayer = null;
										// Returning false makes MediaPlayer call the completion
										// listener next, which advances soundQueue. mediaPlayer is
										// already null by then, so that listener releases mp
										// instead.
										return false;
									}
								});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						mediaPlayer = null;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (!started) {
				skipQueueHead();
			}
		}
	}

	/**
	 * Drops the head that failed to start so one bad entry does not stall the queue; if the next
	 * one fails too, this repeats through playSequenceSoundStack until one starts or the queue is
	 * empty, and then the silent loop resumes.
	 */
	private void skipQueueHead() {
		if (soundQueue.size() > 0) {
			soundQueue.remove(0);
		}
		if (soundQueue.size() > 0) {
			playSequenceSoundStack(soundQueue.get(0));
		} else {
			playLoopSilentMusic();
		}
	}

	private void restoreVolume() {
	}

	/**
	 * 只播放发指定语音的铃声
	 */
	public void playSound(final SoundFactory audioCode) {
		// Unlike the sequence methods, plays one raw resource directly, without writing a file.
		stopLoopSilentMusic();
		// A null or unmapped code does nothing more; the silent loop stopped above is not
		// restarted here.
		if (audioCode == null || soundResIds.get(audioCode) == null) {

		} else {
			// During a call nothing plays and the silent loop also stays off.
			if (((AppContext) context.getApplicationContext()).getCallingStatue()) {
				return;
			}
			ducking = false;
			if (isVolumeLow()) {
				ducking = true;
				duck();
			}
			try {
				// 请求AudioFocus
				if (requestAudioFocus()) {
					if (mediaPlayer != null) {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.release();
							mediaPlayer = null;
						}
					}
					// MediaPlayer.create prepares the clip and returns null on failure, in which
					// case nothing plays and no listener is set.
					mediaPlayer = MediaPlayer.create(context, soundResIds.get(audioCode));
					if (mediaPlayer != null) {
						mediaPlayer.start();
						mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								if (mediaPlayer != null) {
									mediaPlayer.release();
								}
								mediaPlayer = null;
								if (ducking) {
									restoreVolume();
								}
								if (audioManager != null) {
									audioManager.abandonAudioFocus(audioFocusListener);
								}
								if (playCompleteListener != null) {
									playCompleteListener.onPlayComplete();
								}
								// Clears every pending queued announcement, not just one.
								if (soundQueue.size() != 0) {
									soundQueue.clear();
								}
								// After speechSportFinish the loop stays off; otherwise silent
								// playback resumes to hold focus.
								if (sportFinished) {
									stopLoopSilentMusic();
								} else {
									/* 重新播放无声音乐 */
									playLoopSilentMusic();
								}
							}
						});
						mediaPlayer.setOnErrorListener(new OnErrorListener() {
							@Override
							public boolean onError(MediaPlayer mp, int what, int extra) {
								if (mediaPlayer != null) {
									mediaPlayer.reset();
								}
								// Returning false hands control to the completion listener, which
								// releases the reset player and runs the usual cleanup.
								return false;
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 获取最近一公里的时间播报文本
	 */
	public List<SoundFactory> recentOneKilometerPace(long spendTime) {
		// spendTime is in seconds and goes through appendDuration; 330 gives
		// Previous_Km_Spend_Time FIVE Minute THREE TEN Second.
		List<SoundFactory> speechContent = new ArrayList<>();
		speechContent.add(SoundFactory.Previous_Km_Spend_Time);
		appendDuration(spendTime, speechContent);
		return speechContent;
	}

	public List<SoundFactory> recentOneKilometerPace(String spendTime) {
		List<SoundFactory> speechContent = new ArrayList<>();
		speechContent.add(SoundFactory.Previous_Km_Spend_Time);

		// Expects text like 5'30" with minutes before the apostrophe and seconds before the double
		// quote; a missing mark makes substring get index -1 and throw, and non-numeric parts
		// throw NumberFormatException. Unlike the long overload, zero parts are left unspoken:
		// 5'30" gives FIVE Minute THREE TEN Second, while 5'00" gives only FIVE Minute.
		int m = Integer.valueOf(spendTime.substring(0, spendTime.indexOf("'")));
		if (m > 0) {
			speechContent.addAll(convertNumToSpeech(String.valueOf(m)));
			speechContent.add(SoundFactory.Minute);
		}
		int s = Integer.valueOf(spendTime.substring(spendTime.indexOf("'") + 1, spendTime.indexOf("\"")));
		if (s > 0) {
			speechContent.addAll(convertNumToSpeech(String.valueOf(s)));
			speechContent.add(SoundFactory.Second);

		}
		return speechContent;
	}

	/**
	 * 设置播放完成回调接口
	 */
	public void setOnPlayCompleteListener(PlayCompleteListener listener) {
		// Only one listener is kept; it runs after every completed playback from all three play
		// methods, including those ended by an error.
		this.playCompleteListener = listener;
	}

	/**
	 * 播放完成回调接口
	 * 
	 * 
	 */
	public interface PlayCompleteListener {
		/**
		 * 当播放完成时触发
		 */
		void onPlayComplete();
	}

	/**
	 * 生成平均配速时间播报文本
	 * 
	 * @param aveSpendTime
	 *            平均配速时间（秒）
	 */
	public List<SoundFactory> speechAveragePace(long aveSpendTime) {
		// Same shape as recentOneKilometerPace but prefixed with AveragePace; 3725 seconds gives
		// AveragePace ONE Hour TWO Minute FIVE Second.
		List<SoundFactory> speechContent = new ArrayList<>();
		speechContent.add(SoundFactory.AveragePace);
		appendDuration(aveSpendTime, speechContent);
		return speechContent;
	}

	public List<SoundFactory> speechAveragePace(String spendTime) {
		List<SoundFactory> speechContent = new ArrayList<>();
		speechContent.add(SoundFactory.AveragePace);

		// Parses the same minute'second" text as recentOneKilometerPace(String), with the same
		// exceptions and the same silence for zero parts.
		int m = Integer.valueOf(spendTime.substring(0, spendTime.indexOf("'")));
		if (m > 0) {
			speechContent.addAll(convertNumToSpeech(String.valueOf(m)));
			speechContent.add(SoundFactory.Minute);
		}
		int s = Integer.valueOf(spendTime.substring(spendTime.indexOf("'") + 1, spendTime.indexOf("\"")));
		if (s > 0) {
			speechContent.addAll(convertNumToSpeech(String.valueOf(s)));
			speechContent.add(SoundFactory.Second);
		}
		return speechContent;
	}

	/**
	 * 语音播报目标完成
	 */
	public void speechGoalFinished() {
		// Plays at once through playSound, cutting off any announcement in progress and emptying
		// soundQueue on completion.
		playSound(SoundFactory.Goal_Finished);
	}

	/**
	 * 语音播报GPS信号
	 */
	public void speechGpsSignal(GpsNewEngine.GpsSignalType signType) {

		// voice_range is split on underscores; only a first field equal to "1" enables GPS
		// announcements, and signal types other than WEAK and STRENGTH say nothing.
		String[] voiceRange = AppContext.getInstance().getUserConfig().getVoice_range().split("_");
		if (voiceRange[0].equals("1")) {
			if (signType == GpsNewEngine.GpsSignalType.WEAK) {
				playSound(SoundFactory.Gps_Poor);
			} else if (signType == GpsNewEngine.GpsSignalType.STRENGTH) {
				playSound(SoundFactory.Gps_Rich);
			}
		}
	}

	/**
	 * mile stone 鼓励语生成及播放
	 * 
	 * @param kilometerNum
	 * @param speechContentList
	 */
	public void speechMileStoneEncourage(int kilometerNum, List<SoundFactory> speechContentList) {
		// Appends at most one encouragement by distance: Great at 5 and every multiple of 10 from
		// 20 to 100, Wonderful at 10, ComeOn at 3 and at odd multiples of 5 from 15 to 95; other
		// distances, including 1, add nothing.
		switch (kilometerNum) {
		case 5:// 5 20 ... 100
		case 20:
		case 30:
		case 40:
		case 50:
		case 60:
		case 70:
		case 80:
		case 90:
		case 100:
			speechContentList.add(SoundFactory.Great);
			break;
		case 10:
			speechContentList.add(SoundFactory.Wonderful);
			break;
		case 3:
		case 15:
		case 25:
		case 35:
		case 45:
		case 55:
		case 65:
		case 75:
		case 85:
		case 95:
			speechContentList.add(SoundFactory.ComeOn);
			break;
		case 1:
			break;
		}
		
		// The list itself becomes the queue entry, so changing it after this call changes what is
		// spoken.
		soundQueue.add(speechContentList);
		if (soundQueue.size() == 1) { // 队列中只有这一条时直接播放，否则等前面的播完后再播
			playSequenceSoundStack(speechContentList);
		} else {
			Logger.e(logTag, "soundQueueStack.size: " + soundQueue.size());
		}

	}

	/**
	 * mile stone 提示音播报生成及播放
	 * 
	 * @param kilometer
	 * @param spendTime
	 * @param recentPace
	 * @param averagePace
	 * @param currHr
	 */
	public void speechMileStoneTip(int kilometer, long spendTime, long recentPace, long averagePace, int currHr) {
		// Starts with Achieve, the distance and KILOMETER, adds optional parts chosen by the
		// user's voice_content flags, and queues the result through speechMileStoneEncourage.
		List<SoundFactory> speechContent = new ArrayList<SoundFactory>();
		speechContent.add(SoundFactory.Achieve);
		speechContent.addAll(convertNumToSpeech(String.valueOf(kilometer)));
		speechContent.add(SoundFactory.KILOMETER);
		boolean spendTimeFlag = false;
		boolean speechRecentPace = false;
		boolean speechAvePace = false;
		boolean speechCurrentHr = false;

		// Prefers the config loaded from DbService and falls back to the one held by AppContext
		// when that returns null.
		UserConfig loadNewerUserConfig = DbService.getInstance(context).loadNewerUserConfig();
		if(loadNewerUserConfig==null){
			loadNewerUserConfig=AppContext.getInstance().getUserConfig();
		}
		String chooseSpeech = loadNewerUserConfig.getVoice_content();
		
		// voice_content needs at least four underscore-separated fields, since index 3 is always
		// read; fewer throws ArrayIndexOutOfBoundsException.
		String[] split = chooseSpeech.split("_");
		if (split[0].equals("1") && spendTime > 0) {
			spendTimeFlag = true;
		}
		if (split[3].equals("1")) {
			speechCurrentHr = true;
		}

		// When field 0 is "0", recent pace needs field 1 and a positive recentPace, and average
		// pace then also needs field 2 and kilometer != 1; without recent pace, average needs
		// field 2 and a positive averagePace. For any other field 0, recent and average each need
		// their field and kilometer != 1, with no check on the pace values.
		if (split[0].equals("0")) { // 配速播报
			if (split[1].equals("1") && recentPace > 0) {
				speechRecentPace = true;
				if (split[2].equals("1") && kilometer != 1) {
					speechAvePace = true;
				}
			} else if (split[2].equals("1") && averagePace > 0) {
				speechAvePace = true;
			}
		} else {
			 if (split[1].equals("1") && kilometer != 1) {
				speechRecentPace = true;
			}
			 if (split[2].equals("1") && kilometer != 1) {
				speechAvePace = true;
			}
		}

		// Example: flags 1_1_1_0, kilometer 3, spendTime 900 and both paces 300 give Achieve THREE
		// KILOMETER, Spend_Time TEN FIVE Minute ZERO Second, Previous_Km_Spend_Time FIVE Minute
		// ZERO Second, AveragePace FIVE Minute ZERO Second, then ComeOn.
		if (spendTimeFlag) {
			speechContent.addAll(speechSpendTime(spendTime));
		}
		if (speechRecentPace) {
			speechContent.addAll(recentOneKilometerPace(recentPace));
		}
		if (speechAvePace) {
			speechContent.addAll(speechAveragePace(averagePace));
		}

		// Heart rate goes to convertIntegerSpeech directly; 150 reads ONE HUNDRED FIVE TEN.
		if (speechCurrentHr && currHr != 0) {
			speechContent.add(SoundFactory.current_hr);
			speechContent.addAll(convertIntegerSpeech(String.valueOf(currHr)));
		}

		speechMileStoneEncourage(kilometer, speechContent);
	}

	/**
	 * 播报“一二三加油”
	 */
	public void speechMoreMedia() {
		// Goes through playSequenceSound rather than the queue, so it cuts off anything playing
		// and its completion empties soundQueue.
		List<SoundFactory> names = new ArrayList<>();
		names.add(SoundFactory.ONE);
		names.add(SoundFactory.TWO);
		names.add(SoundFactory.THREE);
		names.add(SoundFactory.ComeOn);
		playSequenceSound(names);
	}

	public List<SoundFactory> speechSpendTime(long spendTime) {
		List<SoundFactory> speechContent = new ArrayList<>();
		speechContent.add(SoundFactory.Spend_Time);
		appendDuration(spendTime, speechContent);
		return speechContent;
	}

	/**
	 * 语音播报加速
	 */
	public void speechSportAccelerate() {

		// Queued like the milestone tips: playback starts here only when this is the sole entry,
		// otherwise it waits for earlier ones to finish.
		List<SoundFactory> datas = new ArrayList<>();
		datas.add(SoundFactory.current_hr);
		datas.add(SoundFactory.low);
		datas.add(SoundFactory.accelerate);

		soundQueue.add(datas);
		if (soundQueue.size() == 1) {
			playSequenceSoundStack(datas);
		}
	}

	/**
	 * 语音播报运动继续
	 */
	public void speechSportContinue() {
		playSound(SoundFactory.Continue);
	}

	/**
	 * 语音播报减速
	 */
	public void speechSportDecelerate() {
		List<SoundFactory> datas = new ArrayList<>();
		datas.add(SoundFactory.current_hr);
		datas.add(SoundFactory.high);
		datas.add(SoundFactory.decelerate);

		soundQueue.add(datas);
		if (soundQueue.size() == 1) {
			playSequenceSoundStack(datas);
		}
	}

	/**
	 * 语音播报运动结束
	 */
	public void speechSportFinish() {

		// Set before playing so the Finish clip's completion leaves the silent loop stopped.
		sportFinished = true;
		playSound(SoundFactory.Finish);
	}

	/**
	 * 语音播报跑完全马
	 */
	public void speechSportFullMarathon() {
		List<SoundFactory> speechContent = new ArrayList<>();
		speechContent.add(SoundFactory.Achieve);
		speechContent.add(SoundFactory.Full_Marathon);
		speechContent.add(SoundFactory.Wonderful);

		soundQueue.add(speechContent);
		if (soundQueue.size() == 1) {
			playSequenceSoundStack(speechContent);
		}
	}

	/**
	 * 语音播报跑完半马
	 */
	public void speechSportHalfMarathon() {
		List<SoundFactory> speechContent = new ArrayList<>();
		speechContent.add(SoundFactory.Achieve);
		speechContent.add(SoundFactory.half_marathon);
		speechContent.add(SoundFactory.Wonderful);

		soundQueue.add(speechContent);
		if (soundQueue.size() == 1) {
			playSequenceSoundStack(speechContent);
		}
	}

	/**
	 * 语音播报额定合适的心率
	 */
	public void speechSportHrRange(int step) {
		// Steps 0 to 4 pick one of five zone clips; any other step also removes the header, and
		// the empty list is not queued.
		ArrayList<SoundFactory> datas = new ArrayList<>();
		datas.add(SoundFactory.current_hr_range);
		// step 0-4 依次对应五个心率区间
		if (step == 0) {
			datas.add(SoundFactory.hr_warm_up);
		} else if (step == 1) {
			datas.add(SoundFactory.hr_fating_burning);
		} else if (step == 2) {
			datas.add(SoundFactory.hr_Heart_and_lung);
		} else if (step == 3) {
			datas.add(SoundFactory.hr_stamina);
		} else if (step == 4) {
			datas.add(SoundFactory.hr_anaerobic);
		} else {
			datas.remove(0);
		}

		if (datas.size() != 0) {

			soundQueue.add(datas);
			if (soundQueue.size() == 1) { // 队列中只有这一条时直接播放，否则等前面的播完后再播
				playSequenceSoundStack(datas);
			}
		}
	}

	/**
	 * 语音播报运动暂停
	 */
	public void speechSportPause() {

		playSound(SoundFactory.PauseSport);

	}

	/**
	 * 语音播报请加速
	 */
	public void speechSportPleaseAccelerate() {
		List<SoundFactory> datas = new ArrayList<>();
		datas.add(SoundFactory.current_hr);
		datas.add(SoundFactory.low);
		datas.add(SoundFactory.please_acc);

		soundQueue.add(datas);
		if (soundQueue.size() == 1) { // 队列中只有这一条时直接播放，否则等前面的播完后再播
			playSequenceSoundStack(datas);
		} 
	}

	/**
	 * 语音播报请减速
	 */
	public void speechSportPleaseDecelerate() {
		List<SoundFactory> datas = new ArrayList<>();
		datas.add(SoundFactory.current_hr);
		datas.add(SoundFactory.high);
		datas.add(SoundFactory.please_dec);

		soundQueue.add(datas);
		if (soundQueue.size() == 1) { // 队列中只有这一条时直接播放，否则等前面的播完后再播
			playSequenceSoundStack(datas);
		}
	}

	/**
	 * 语音播报跑步运动开始
	 */
	public void speechSportStart() {
		playSound(SoundFactory.Run_Start);

	}

	/**
	 * 停止播放无声音乐
	 */
	public void stopLoopSilentMusic() {
		// Releases whichever player the field holds, silent or speech, and abandons focus even
		// when there was no player.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			silentMusicPlaying = false;
		}
		if (audioManager != null) {
			audioManager.abandonAudioFocus(audioFocusListener);
		}
	}

	/**
	 * 停止播放语音
	 */
	public void stopSound() {
		// Halts the current player without releasing it or clearing the field, and empties the
		// queue only when a player exists; the next play method's stopLoopSilentMusic releases the
		// stopped player.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			soundQueue.clear();
		}
	}

	// 当前媒体音量是否超过最大音量的70%
	private boolean isVolumeLow() {
		// Also stores the index in currentVolume. Example: 11 of 15 gives 0.73, true; 10 of 15
		// gives 0.67, false.
		currentVolume = getCurrentVolume();
		float ratio = (float) currentVolume / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		return ratio > (0.7f);
	}

	private void initSoundResources() {
		// 每个语音片段对应的raw音频资源
		soundResIds.clear();
		// Every SoundFactory constant has an entry here; a new constant needs one too, or
		// createMp3File throws on it and playSound ignores it.
		soundResIds.put(SoundFactory.ZERO, R.raw.girl_zero);
		soundResIds.put(SoundFactory.ONE, R.raw.girl_one);
		soundResIds.put(SoundFactory.TWO, R.raw.girl_two);
		soundResIds.put(SoundFactory.THREE, R.raw.girl_three);
		soundResIds.put(SoundFactory.FOUR, R.raw.girl_four);
		soundResIds.put(SoundFactory.FIVE, R.raw.girl_five);
		soundResIds.put(SoundFactory.SIX, R.raw.girl_six);
		soundResIds.put(SoundFactory.SEVEN, R.raw.girl_seven);
		soundResIds.put(SoundFactory.EIGHT, R.raw.girl_eight);
		soundResIds.put(SoundFactory.NINE, R.raw.girl_nine);
		soundResIds.put(SoundFactory.HUNDRED, R.raw.girl_hundred);
		soundResIds.put(SoundFactory.TEN, R.raw.girl_ten);
		soundResIds.put(SoundFactory.KILOMETER, R.raw.girl_kilometer);
		soundResIds.put(SoundFactory.Full_Marathon, R.raw.girl_full_marathon);
		soundResIds.put(SoundFactory.half_marathon, R.raw.girl_half_marathon);
		soundResIds.put(SoundFactory.Hour, R.raw.girl_hour);
		soundResIds.put(SoundFactory.Minute, R.raw.girl_minute);
		soundResIds.put(SoundFactory.Second, R.raw.girl_second);
		soundResIds.put(SoundFactory.Run_Start, R.raw.girl_run_start);
		soundResIds.put(SoundFactory.PauseSport, R.raw.girl_pause);
		soundResIds.put(SoundFactory.Finish, R.raw.girl_finish);
		soundResIds.put(SoundFactory.Continue, R.raw.girl_continue);
		soundResIds.put(SoundFactory.Gps_Rich, R.raw.girl_gps_rich);
		soundResIds.put(SoundFactory.Gps_Poor, R.raw.girl_gps_poor);
		soundResIds.put(SoundFactory.ComeOn, R.raw.girl_come_on);
		soundResIds.put(SoundFactory.Great, R.raw.girl_great);
		soundResIds.put(SoundFactory.Wonderful, R.raw.girl_wonderful);
		soundResIds.put(SoundFactory.Achieve, R.raw.girl_sport_achive);
		soundResIds.put(SoundFactory.AveragePace, R.raw.girl_average_pace);
		soundResIds.put(SoundFactory.Spend_Time, R.raw.girl_spend_time);
		soundResIds.put(SoundFactory.Previous_Km_Spend_Time, R.raw.girl_previous_km_spend_time);
		soundResIds.put(SoundFactory.Goal_Finished, R.raw.girl_goal_finished);
		soundResIds.put(SoundFactory.accelerate, R.raw.girl_accelerate);
		soundResIds.put(SoundFactory.decelerate, R.raw.girl_decelerate);
		soundResIds.put(SoundFactory.please_acc, R.raw.girl_please_acc);
		soundResIds.put(SoundFactory.please_dec, R.raw.girl_please_dec);
		soundResIds.put(SoundFactory.device_Connected, R.raw.girl_error_device_connected);
		soundResIds.put(SoundFactory.device_Disconnect, R.raw.girl_error_device_disconnect);
		
		soundResIds.put(SoundFactory.current_hr, R.raw.girl_current_hr);
		soundResIds.put(SoundFactory.low, R.raw.girl_low);
		soundResIds.put(SoundFactory.high, R.raw.girl_high);
		soundResIds.put(SoundFactory.hr_lost, R.raw.girl_hr_lost);
		soundResIds.put(SoundFactory.hr_resume, R.raw.girl_hr_resume);
		soundResIds.put(SoundFactory.hr_warm_up, R.raw.girl_hr_warm_up);
		soundResIds.put(SoundFactory.hr_fating_burning, R.raw.girl_hr_fating_burning);
		soundResIds.put(SoundFactory.hr_Heart_and_lung, R.raw.girl_hr_heart_and_lung);
		soundResIds.put(SoundFactory.hr_stamina, R.raw.girl_hr_stamina);
		soundResIds.put(SoundFactory.hr_anaerobic, R.raw.girl_hr_anaerobic);
		soundResIds.put(SoundFactory.current_hr_range, R.raw.girl_current_hr_range);
	}
}
