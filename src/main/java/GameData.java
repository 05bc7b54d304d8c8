/*
 * Loads per-level game tables from bundled .dat resources and keeps player progress in an RMS
 * record store. The constructor reads the shared bonus table once. loadLevel then reads three
 * resources for one of five level families, filling parallel arrays indexed by entry. Most getters
 * index those arrays by currentLevel, so loadLevelData must have run and currentLevel must be
 * below the loaded count. saveProgress and loadProgress use the same field order: tickets, high
 * scores, bonus flags, story visited flags, then language settings.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameData {

	/**
	 * Resource name suffixes picked by index: 0 by loadObjects, 1 by loadBackgroundData, 2 by
	 * loadLevelData.
	 */
	public String[] fileTypes;
	/**
	 * Indexed by the type argument of the load methods; type 2 with file type 0 builds
	 * "/bp_object.dat".
	 */
	public String[] levelPrefixes;

	public int[] levelAmmo;
	public BonusItem[][] bonusItems;
	public short[] levelSeconds;
	public byte[] levelBonuses;
	public byte[] targetBonuses;
	public byte[] accuracyGoals;

	public int[] thresholdScores;

	/**
	 * saveProgress writes exactly this many ints and loadProgress reads them back, so changing the
	 * length changes the saved record layout.
	 */
	public int[] highScores = new int[5];
	/**
	 * Set true only after loadProgress has parsed the whole record without an IOException.
	 */
	public boolean loadSucceeded;

	public byte[] stageIds;
	public int[][] stageBounds;
	public byte[][] stageGroups;
	public byte[][] stageTargets;
	public int[][][] stageSpawns;
	public int[][][] objectPaths;
	public int[][][] objectRegions;
	public int[][][] objectCollisions;
	public int[] objectCounts;
	public byte[][] objectTypes;
	public int[][][] objectOffsets;

	public int currentLevel;
	public int tickets;

	public short[] bonusScores;
	public byte[] bonusGroupCounts;
	public byte[][] bonusRewards;

	/**
	 * 0 means not yet claimed and claimBonusText sets 1; the length of 20 is also part of the
	 * saved record layout.
	 */
	public byte[] bonusFlags;

	public String saveName;
	public GameData() {
		this.fileTypes = new String[]{"object", "back", "level"};
		this.levelPrefixes = new String[]{"et", "rt", "bp", "bb", "sd"};
		this.bonusFlags = new byte[20];
		this.saveName = "ToyStoryMania";
		this.currentLevel = 0;
		// Loaded here so that getBonusReward works before any level has been loaded.
		this.loadBonuses();
	}

	/**
	 * Each loader replaces only its own arrays, so calling just one of them leaves the other
	 * arrays from the previously loaded type.
	 */
	public final void loadLevel(int type) {
		this.loadObjects(type);
		this.loadBackgroundData(type);
		this.loadLevelData(type);
	}

	public final void loadObjects(int type) {
		DataInputStream stream = MainCanvas.openResource(new StringBuffer().append("/").append(this.levelPrefixes[type]).append("_").append(this.fileTypes[0]).append(".dat").toString());
		// Counts are single signed bytes, so a list holds at most 127 entries.
		byte count = RandomUtil.readByte(stream);
		this.stageIds = new byte[count];
		this.stageBounds = new int[count][4];
		this.stageGroups = new byte[count][];
		this.stageTargets = new byte[count][];
		this.stageSpawns = new int[count][][];

		// Per stage the file holds an id byte, four shorts of bounds, a counted list of group
		// bytes, a counted list of target bytes and a counted list of spawn points as short pairs;
		// the reads must stay in this order.
		for(int i = 0; i < count; ++i)
		{
			this.stageIds[i] = RandomUtil.readByte(stream);

			for(int j = 0; j < 4; ++j) {
				this.stageBounds[i][j] = FixedMath.toFixed(RandomUtil.readShort(stream));
			}

			byte groupCount = RandomUtil.readByte(stream);
			this.stageGroups[i] = new byte[groupCount];
			for(int j = 0; j < groupCount; ++j) {
				this.stageGroups[i][j] = RandomUtil.readByte(stream);
			}

			byte targetCount = RandomUtil.readByte(stream);
			this.stageTargets[i] = new byte[targetCount];
			for(int j = 0; j < targetCount; ++j) {
				this.stageTargets[i][j] = RandomUtil.readByte(stream);
			}

			byte spawnCount = RandomUtil.readByte(stream);
			this.stageSpawns[i] = new int[spawnCount][2];
			for(int j = 0; j < spawnCount; ++j) {
				this.stageSpawns[i][j][0] = FixedMath.toFixed(RandomUtil.readShort(stream));
				this.stageSpawns[i][j][1] = FixedMath.toFixed(RandomUtil.readShort(stream));
			}
		}

		RandomUtil.close(stream);
	}

	public final void loadBackgroundData(int type) {
		DataInputStream stream = MainCanvas.openResource(new StringBuffer().append("/").append(this.levelPrefixes[type]).append("_").append(this.fileTypes[1]).append(".dat").toString());
		byte count = RandomUtil.readByte(stream);
		this.objectPaths = new int[count][][];
		this.objectRegions = new int[count][][];
		this.objectCollisions = new int[count][][];
		this.objectCounts = new int[count];
		this.objectTypes = new byte[count][];
		this.objectOffsets = new int[count][][];

		// Per entry the file holds counted lists of four-short paths, two-short regions and
		// two-short collisions, a short, a counted list of type bytes and a short-counted list of
		// offset pairs.
		for(int i = 0; i < count; ++i) {
			byte entryCount = RandomUtil.readByte(stream);
			this.objectPaths[i] = new int[entryCount][];

			for(int j = 0; j < entryCount; ++j) {
				this.objectPaths[i][j] = new int[4];
				for(int k = 0; k < 4; ++k) {
					this.objectPaths[i][j][k] = FixedMath.toFixed(RandomUtil.readShort(stream));
				}
			}

			entryCount = RandomUtil.readByte(stream);
			this.objectRegions[i] = new int[entryCount][2];

			for(int j = 0; j < entryCount; ++j) {
				this.objectRegions[i][j][0] = FixedMath.toFixed(RandomUtil.readShort(stream));
				this.objectRegions[i][j][1] = FixedMath.toFixed(RandomUtil.readShort(stream));
			}

			entryCount = RandomUtil.readByte(stream);
			this.objectCollisions[i] = new int[entryCount][2];

			for(int j = 0; j < entryCount; ++j) {
				this.objectCollisions[i][j][0] = FixedMath.toFixed(RandomUtil.readShort(stream));
				this.objectCollisions[i][j][1] = FixedMath.toFixed(RandomUtil.readShort(stream));
			}

			// Read as a short and passed through FixedMath.toFixed like the coordinates, unlike
			// the byte counts around it.
			this.objectCounts[i] = FixedMath.toFixed(RandomUtil.readShort(stream));
			entryCount = RandomUtil.readByte(stream);
			this.objectTypes[i] = new byte[entryCount];

			for(int j = 0; j < entryCount; ++j) {
				this.objectTypes[i][j] = RandomUtil.readByte(stream);
			}

			// This count is a short rather than a byte, so this list may exceed 127 entries.
			short offsetCount = RandomUtil.readShort(stream);
			this.objectOffsets[i] = new int[offsetCount][2];

			for(int j = 0; j < offsetCount; ++j) {
				this.objectOffsets[i][j][0] = FixedMath.toFixed(RandomUtil.readShort(stream));
				this.objectOffsets[i][j][1] = FixedMath.toFixed(RandomUtil.readShort(stream));
			}
		}

		RandomUtil.close(stream);
	}

	public final void loadLevelData(int type) {
		DataInputStream stream = MainCanvas.openResource(new StringBuffer().append("/").append(this.levelPrefixes[type]).append("_").append(this.fileTypes[2]).append(".dat").toString());
		byte count = RandomUtil.readByte(stream);
		this.thresholdScores = new int[count];
		this.accuracyGoals = new byte[count];
		this.levelSeconds = new short[count];
		this.levelBonuses = new byte[count];
		this.targetBonuses = new byte[count];
		this.levelAmmo = new int[count];
		this.bonusItems = new BonusItem[count][];

		for(int i = 0; i < count; ++i) {
			this.thresholdScores[i] = RandomUtil.readInt(stream);
			this.accuracyGoals[i] = RandomUtil.readByte(stream);
			this.levelSeconds[i] = RandomUtil.readShort(stream);
			// Adds half the stored time with integer division: 60 becomes 90 and 61 becomes 91 (61
			// / 2 is 30); the compound assignment narrows back to short.
			this.levelSeconds[i] += this.levelSeconds[i] / 2;
			this.levelBonuses[i] = RandomUtil.readByte(stream);
			this.targetBonuses[i] = RandomUtil.readByte(stream);
			this.levelAmmo[i] = RandomUtil.readInt(stream);
			byte itemCount = RandomUtil.readByte(stream);
			this.bonusItems[i] = new BonusItem[itemCount];

			// Each BonusItem reads a variable-length block, so the items must be read one after
			// another in file order.
			for(int j = 0; j < itemCount; ++j) {
				this.bonusItems[i][j] = new BonusItem();
				this.bonusItems[i][j].read(stream, j);
			}
		}

		RandomUtil.close(stream);
	}

	public final int getBonusCount() {
		return this.bonusItems[this.currentLevel].length;
	}

	public final BonusItem getBonus(int index) {
		return this.bonusItems[this.currentLevel][index];
	}

	/**
	 * With a threshold of 1000: 2000 or more gives 3 stars, 1500 to 1999 gives 2, 1000 to 1499
	 * gives 1 and below that 0. When the goal is not met the result is 0 whatever the score.
	 */
	public final int getStarRating(int score) {
		if(!GameController.instance.hasMetGoal()) {
			return 0;
		} else {
			int threshold = this.thresholdScores[this.currentLevel];
			int stars = 0;
			if(score >= threshold * 2) {
				stars = 3;
			} else if(score >= threshold * 3 / 2) {
				stars = 2;
			} else if(score >= threshold) {
				stars = 1;
			}

			return stars;
		}
	}

	/**
	 * Levels 0 to 5 map to 1 to 6; from level 6 one is subtracted, so levels 5 and 6 both give 6
	 * and level 11 gives 11.
	 */
	public final int getStageNumber() {
		int number = this.currentLevel + 1;
		if(this.currentLevel > 5) {
			--number;
		}

		return number;
	}

	public final boolean isLastLevel() {
		if(this.currentLevel == 11) {
			return true;
		} else {
			return false;
		}
	}

	public final int getThreshold() {
		return this.thresholdScores[this.currentLevel];
	}

	public final int getAccuracyGoal() {
		return this.accuracyGoals[this.currentLevel];
	}

	public final short getSeconds() {
		return this.levelSeconds[this.currentLevel];
	}

	public final byte getLevelBonus() {
		return this.levelBonuses[this.currentLevel];
	}

	/**
	 * Returns the bonus name only on the first claim; -1 means the level has no bonus. The flag
	 * changes in memory and is stored only when saveProgress runs.
	 */
	public final String claimBonusText() {
		String text = null;
		byte bonus;
		if((bonus = this.getLevelBonus()) != -1 && this.getFlag(bonus) == 0) {
			this.setFlag(bonus, (byte)1);
			text = this.getBonusName(bonus);
		}

		return text;
	}

	public final int getAmmo() {
		return this.levelAmmo[this.currentLevel];
	}

	public final boolean isAmmoLimited() {
		return Slots.isBelowLimit(this.getAmmo());
	}

	public final boolean isSpecialStage() {
		if(this.currentLevel != 5 && this.currentLevel != 11) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Clears only in-memory progress; the stored record keeps its contents until saveProgress
	 * runs, and language settings are left as they are.
	 */
	public final void resetProgress() {
		this.tickets = 0;
		int i;
		for(i = 0; i < this.highScores.length; ++i) {
			this.highScores[i] = 0;
		}

		for(i = 0; i < this.bonusFlags.length; ++i) {
			this.bonusFlags[i] = 0;
		}

		boolean[] visited;
		for(i = 0, visited = MenuScreen.story.visitedSections; i < visited.length; ++i) {
			visited[i] = false;
		}

	}

	/**
	 * Deleting first keeps a single record in the store, which loadProgress relies on. An
	 * exception here, such as the store not existing yet, is ignored.
	 */
	public final void saveProgress() {
		try {
			RecordStore.deleteRecordStore(this.saveName);
		} catch (RecordStoreException e) {
		}

		RecordStore store = null;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);

		try {
			out.writeInt(this.tickets);
			int i;
			for(i = 0; i < this.highScores.length; ++i) {
				out.writeInt(this.highScores[i]);
			}

			for(i = 0; i < this.bonusFlags.length; ++i) {
				out.writeByte(this.bonusFlags[i]);
			}

			boolean[] visited = MenuScreen.story.visitedSections;
			for(i = 0; i < visited.length; ++i) {
				out.writeBoolean(visited[i]);
			}

			// The language index is written even when no language was chosen; loadProgress reads
			// it only when the flag is true, and as the last field its bytes are then simply left
			// unread.
			out.writeBoolean(GameMIDlet.languageChosen);
			out.writeInt(GameMIDlet.currentLanguage);
			out.close();
		} catch (IOException e) {
		}

		byte[] data = bytes.toByteArray();

		// A failure while opening or adding is ignored, and the old store has already been deleted
		// by then.
		try {
			store = RecordStore.openRecordStore(this.saveName, true);
			store.addRecord(data, 0, data.length);
			store.closeRecordStore();
		} catch (RecordStoreException e) {
		}

	}

	public final String[] getBonusLines(int bonus) {
		// An empty description gives null; otherwise the text is wrapped to the screen width by
		// GameMIDlet.wrapText.
		if((this.getBonusDescription(bonus)).equals("")) {
			return null;
		} else {
			return GameMIDlet.wrapText(3, this.getBonusDescription(bonus), MainCanvas.screenWidth);
		}
	}

	public final byte getBonusReward(int bonus) {
		// Each row has five entries from loadBonuses, and the column is chosen by
		// GameController.gameType.
		return this.bonusRewards[bonus][GameController.gameType];
	}

	public final byte getTargetBonus() {
		return this.targetBonuses[this.currentLevel];
	}

	public final int getFlagCount() {
		return this.bonusFlags.length;
	}

	public final void setFlag(int index, byte value) {
		this.bonusFlags[index] = value;
	}

	public final byte getFlag(int index) {
		return this.bonusFlags[index];
	}

	public final void loadBonuses() {
		// Per entry the file holds three fields passed over by skipField, a short score, a byte
		// group count and five reward bytes.
		DataInputStream stream = MainCanvas.openResource("/bonus.dat");
		byte count = RandomUtil.readByte(stream);
		this.bonusScores = new short[count];
		this.bonusGroupCounts = new byte[count];
		this.bonusRewards = new byte[count][5];

		for(int i = 0; i < count; ++i) {
			RandomUtil.skipField(stream);
			RandomUtil.skipField(stream);
			RandomUtil.skipField(stream);
			this.bonusScores[i] = RandomUtil.readShort(stream);
			this.bonusGroupCounts[i] = RandomUtil.readByte(stream);

			for(int j = 0; j < this.bonusRewards[i].length; ++j) {
				this.bonusRewards[i][j] = RandomUtil.readByte(stream);
			}
		}

		RandomUtil.close(stream);
	}

	public final String getBonusName(int bonus) {
		// Texts come in groups of three per bonus starting at 141: name, description, hint. Bonus
		// 2 uses 147, 148 and 149.
		return GameMIDlet.texts[141 + bonus * 3];
	}

	public final String getBonusDescription(int bonus) {
		return GameMIDlet.texts[142 + bonus * 3];
	}

	public final String getBonusHint(int bonus) {
		return GameMIDlet.texts[143 + bonus * 3];
	}

	/**
	 * Returns false when the store or record cannot be read, because the exception is swallowed
	 * and data stays null. With skipVisited the visited flags are read past without being stored,
	 * which needs the count of 39 to match the length saveProgress wrote.
	 */
	public final boolean loadProgress(boolean skipVisited) {
		this.loadSucceeded = false;
		byte[] data = null;

		try {
			RecordStore store = RecordStore.openRecordStore(this.saveName, false);
			// The next record ID minus one is the most recently added record, which after
			// saveProgress is the only one.
			data = store.getRecord(store.getNextRecordID() - 1);
			store.closeRecordStore();
		} catch (RecordStoreException e) {
		}

		if(data == null) {
			return false;
		} else {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

			try {
				this.tickets = in.readInt();

				int i;
				for(i = 0; i < this.highScores.length; ++i) {
					this.highScores[i] = in.readInt();
				}

				for(i = 0; i < this.bonusFlags.length; ++i) {
					this.bonusFlags[i] = in.readByte();
				}

				boolean[] visited;
				if(skipVisited) {
					for(i = 0; i < 39; ++i) {
						in.readBoolean();
					}
				} else {
					for(i = 0, visited = MenuScreen.story.visitedSections; i < visited.length; ++i) {
						visited[i] = in.readBoolean();
					}
				}

				GameMIDlet.languageChosen = in.readBoolean();
				if(GameMIDlet.languageChosen) {
					GameMIDlet.currentLanguage = in.readInt();
					// A stored language index above the available range clears the choice and
					// falls back to language 0.
					if(GameMIDlet.currentLanguage > GameMIDlet.languageCount - 1) {
						GameMIDlet.languageChosen = false;
						GameMIDlet.currentLanguage = 0;
					}
				}

				in.close();
				this.loadSucceeded = true;
			} catch (IOException e) {
			}

			return this.loadSucceeded;
		}
	}

	/**
	 * Holds one bonus entry of a level; read takes a fixed run of fields followed by a
	 * byte-counted list of short spawn ids.
	 */
	public static final class BonusItem {

		public byte kind;
		public byte subKind;
		public int[] values;
		public byte speed;
		public byte direction;
		public short start;
		public short fall;
		public byte radial;
		public byte bonus;
		public int duration;
		public short delay;
		public byte countA;
		public byte countB;
		public short[] spawnIds;

		public BonusItem() {
			this.values = new int[2];
		}

		public final void read(DataInputStream stream, int index) {
			this.kind = RandomUtil.readByte(stream);
			this.subKind = RandomUtil.readByte(stream);
			// Both values pass through FixedMath.toFixed; the other fields are kept as read.
			this.values[0] = FixedMath.toFixed(RandomUtil.readShort(stream));
			this.values[1] = FixedMath.toFixed(RandomUtil.readShort(stream));
			this.speed = RandomUtil.readByte(stream);
			this.direction = RandomUtil.readByte(stream);
			this.start = RandomUtil.readShort(stream);
			this.fall = RandomUtil.readShort(stream);
			this.radial = RandomUtil.readByte(stream);
			this.bonus = RandomUtil.readByte(stream);
			this.duration = RandomUtil.readInt(stream);
			this.delay = RandomUtil.readShort(stream);
			this.countA = RandomUtil.readByte(stream);
			this.countB = RandomUtil.readByte(stream);
			byte count = RandomUtil.readByte(stream);
			this.spawnIds = new short[count];

			for(int i = 0; i < count; ++i) {
				this.spawnIds[i] = RandomUtil.readShort(stream);
			}

		}
	}
}
