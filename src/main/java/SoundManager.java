/*
 * Plays sounds loaded from a data stream, where each slot holds either encoded audio bytes or a
 * three-value tone. play and stopPlayer each hand their work to a new thread that synchronizes on
 * the shared singleton, so starts and stops run one at a time. The static currentPlayer and
 * currentSound record what is playing. Only slot 5 loops, and requesting it again while it plays
 * is ignored. Volume is a 1-based level mapped through volumeLevels.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager implements PlayerListener {
	private static final SoundManager instance = new SoundManager();
	public static final byte[] volumeLevels = new byte[] { 33, 66, 100 };
	public static Object[] sounds;
	private static final String[] mimeSubtypes = new String[] { "midi", "x-wav", "mpeg", "basic", "x-tone-seq", "x-mid",
			"x-smaf", "amr", "amr-wb" };
	private static Player currentPlayer;
	public static int currentSound = -1;
	public static int failCount = 0;

	/**
	 * Affects only a player in the STARTED state. Levels 1 to 3 select 33, 66 or 100.
	 */
	public static final void setVolume(int level) {
		if (currentPlayer != null && currentPlayer.getState() == Player.STARTED) {
			VolumeControl control;
			if ((control = (VolumeControl) currentPlayer.getControl("VolumeControl")) != null) {
				control.setLevel(volumeLevels[level - 1]);
			}

		}
	}

	public static final void stopPlayer() {
		(new Thread() {
			public final void run() {
				synchronized (SoundManager.getInstance()) {
					// Each release step is tried on its own so that a failing stop does not
					// prevent deallocate or close. currentSound is reset even when no player
					// exists.
					if (SoundManager.currentSound >= 0 && SoundManager.getCurrentPlayer() != null) {
						try {
							SoundManager.getCurrentPlayer().stop();
						} catch (Exception e) {
						}

						try {
							SoundManager.getCurrentPlayer().deallocate();
						} catch (Exception e) {
						}

						try {
							SoundManager.getCurrentPlayer().close();
						} catch (Exception e) {
						}

						SoundManager.setCurrentPlayer(null);
					}

					SoundManager.currentSound = -1;
				}
			}
		}).start();
	}

	private static boolean isLooping(int index) {
		return index == 5;
	}

	public static final void play(int index) {
		// When the sound bits of flagBits are zero, nothing plays.
		if ((GameMIDlet.flagBits & GameMIDlet.MENU__SOUND) == 0)

		{
			return;
		}

		(new Thread() {
			private final int soundIndex;

			{
				// The index is copied into the thread so that run uses the value from this call.
				soundIndex = index;
			}

			public final void run() {
				synchronized (SoundManager.getInstance()) {
					SoundManager.playSound(soundIndex);
				}
			}
		}).start();
	}

	private static void startSound(int i) {

		try {
			if (sounds != null && i >= 0 && i < sounds.length && sounds[i] != null) {
				int loopCount = 1;
				// the current sound is the one playing: a host's player may not report its state
				if (currentSound >= 0 && currentPlayer != null) {

					// Requesting the looping sound while it already plays leaves it running. Any
					// other request closes the current player first.
					if (currentSound == i && isLooping(i)) {
						return;
					}

					currentPlayer.close();
				}

				if (sounds[i] instanceof byte[]) {
					byte[] buffer = (byte[]) sounds[i];
					// The last byte selects the MIME subtype; the rest is the audio data.
					InputStream stream = new ByteArrayInputStream(buffer, 0, buffer.length - 1);
					Player player = null;

					try {
						player = Manager.createPlayer(stream,
								"audio/" + mimeSubtypes[buffer[buffer.length - 1]]);
						player.realize();
						player.prefetch();
						player.addPlayerListener(instance);
						if (isLooping(i)) {
							// A loop count of -1 repeats without end.
							loopCount = -1;
						}

						player.setLoopCount(loopCount);
						VolumeControl control;
						if ((control = (VolumeControl) player.getControl("VolumeControl")) != null) {
							control.setLevel(volumeLevels[(GameMIDlet.flagBits & GameMIDlet.MENU__SOUND) - 1]);
						}

						player.start();
						failCount = 0;
						currentSound = i;
						currentPlayer = player;
					} catch (Exception e) {
						// On failure it waits 100 ms and retries by recursion until 20 consecutive
						// failures have been counted. A success resets the counter.
						if (++failCount < 20) {
							try {
								Thread.sleep(100L);
							} catch (Exception e1) {
							}

							startSound(i);
						}

						try {
							player.close();
						} catch (Exception e1) {
						}
					} finally {
						try {
							stream.close();
						} catch (IOException e) {
						}

					}
				} else {
					short[] tone = (short[]) sounds[i];

					try {
						// Tone slots hold note, duration and volume in the order Manager.playTone
						// takes them.
						Manager.playTone(tone[0], tone[1], tone[2]);
					} catch (Exception e) {
					}
				}

			} else {
				// An empty or out-of-range request stops playback only for the looping index.
				if (isLooping(i) && currentSound >= 0) {
					stopPlayer();
				}

			}
		} catch (Exception e) {

		}
	}

	public static final void load(DataInputStream stream) throws IOException {
		sounds = new Object[8];
		byte type = 0;
		Object entry = null;
		// Record format: a count, then for each record a type byte, its payload, a count of slot
		// bytes that each name a slot sharing the entry, and a trailing short that is read and
		// ignored. Any type other than 4 or 5 ends loading.
		int count = stream.readShort();

		while (true) {
			try {
				if (count-- <= 0) {
					return;
				}

				int length;
				switch (type = stream.readByte()) {
				case 4:
					byte[] sound = null;
					length = stream.readShort();
					// One byte beyond the stated length is read: the MIME selector that startSound
					// takes from the end.
					sound = new byte[length + 1];
					stream.readFully(sound);
					entry = sound;
					break;

				case 5:
					short[] tone = new short[3];
					tone[0] = stream.readByte();
					tone[1] = stream.readShort();
					tone[2] = stream.readByte();
					entry = tone;
					break;
				default:
					return;
				}

				for (int refs = stream.readShort(); refs-- > 0; sounds[stream.readByte()] = entry) {
				}

				stream.readShort();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Registered on each created player, but every event is ignored.
	 */
	public final void playerUpdate(Player player, String event, Object data) {
	}

	public static final SoundManager getInstance() {
		return instance;
	}

	public static final Player getCurrentPlayer() {
		return currentPlayer;
	}

	public static final Player setCurrentPlayer(Player player) {
		return currentPlayer = player;
	}

	public static final void playSound(int index) {
		startSound(index);
	}
}
