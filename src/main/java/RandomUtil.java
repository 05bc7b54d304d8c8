import java.io.DataInputStream;
import java.util.Random;

// Shared random source and quiet readers for the game's data files: a read
// that fails answers 0, as the loaders declare no IOException.
public final class RandomUtil {
	private static final Random random = new Random();

	public static final byte readByte(DataInputStream stream) {
		try {
			return stream.readByte();
		} catch (Exception e) {
			return 0;
		}
	}

	public static final short readShort(DataInputStream stream) {
		try {
			return stream.readShort();
		} catch (Exception e) {
			return 0;
		}
	}

	public static final int readInt(DataInputStream stream) {
		try {
			return stream.readInt();
		} catch (Exception e) {
			return 0;
		}
	}

	// Skips exactly count bytes: a resource stream may skip fewer at a time.
	public static final void skipBytes(DataInputStream stream, int count) {
		try {
			while (count > 0) {
				int skipped = stream.skipBytes(count);
				if (skipped <= 0) {
					stream.readByte();
					skipped = 1;
				}
				count -= skipped;
			}
		} catch (Exception e) {
		}
	}

	// Skips one length-prefixed string.
	public static final void skipField(DataInputStream stream) {
		try {
			skipBytes(stream, stream.readUnsignedShort());
		} catch (Exception e) {
		}
	}

	public static final void close(DataInputStream stream) {
		try {
			stream.close();
		} catch (Exception e) {
		}
	}

	public static final boolean isFlagSet(byte flag) {
		return flag != 0;
	}

	// A value in [low, high).
	public static final int nextInt(int low, int high) {
		if (high <= low) {
			return low;
		}
		return low + random.nextInt(high - low);
	}

	public static final int random(int low, int high) {
		return nextInt(low, high);
	}

	public static final int pick(int low, int high) {
		return nextInt(low, high);
	}

	public static final boolean chance(int percent) {
		return nextInt(0, 100) < percent;
	}
}
