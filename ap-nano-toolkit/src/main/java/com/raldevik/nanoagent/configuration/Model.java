/*
 * Encodes agent mode switches as a bit set in a long, two bits per mode index, and converts
 * between that form and comma-separated attribute strings such as "genreOn,discoveryOff".
 * modeAttributeToBinaryMode parses a string through modePosition, hasModeOn and hasModeOff each
 * test one bit, and modeToString renders a bit set back to text. The two convert methods build
 * attribute strings from legacy OnOff and MeasurementMode settings. The class holds only static
 * members and cannot be instantiated.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.StringUtil;

public final class Model {
	private Model() {
	}

	// Mode attribute names (without the On/Off suffix).
	// The attribute named genre corresponds to the startup property of the genre configuration
	public static final String ATTR_OBSERVER_OFF = "observerOff";
	public static final String ATTR_GENRE_ENABLE = "genre";
	public static final String ATTR_GENRE_DISCOVERY = "discovery";
	public static final String ATTR_EP_MONITOR = "monitor";
	public static final String ATTR_EP_DEPENDENCY = "dependency";
	public static final String ATTR_EP_MEASUREMENT = "measurement";
	public static final String ATTR_FLOW_MESSAGE_IN = "inMessage";
	public static final String ATTR_FLOW_MESSAGE_OUT = "outMessage";
	public static final String ATTR_FLOW_START = "startFlow";
	public static final String ATTR_FLOW_OUTFP = "outFlowFP";
	public static final String ATTR_FLOW_IN = "inFlow";

	public static final String ATTR_ON_SUFFIX = "On";
	public static final String ATTR_OFF_SUFFIX = "Off";
	/**
	 * Mode indices: mode i owns bit 2i for its On setting and bit 2i+1 for Off, so both can be set
	 * at once.
	 */
	public static final int MODE_NONE = 0;
	public static final int MODE_OBSERVER_OFF = 1;
	public static final int MODE_GENRE_ENABLE = 2;
	public static final int MODE_GENRE_DISCOVERY = 3;
	public static final int MODE_EP_MONITOR = 4;
	public static final int MODE_EP_DEPENDENCY = 5;
	public static final int MODE_EP_MEASUREMENT = 6;
	public static final int MODE_FLOW_MESSAGE_IN = 7;
	public static final int MODE_FLOW_MESSAGE_OUT = 8;
	public static final int MODE_FLOW_START = 9;
	public static final int MODE_FLOW_OUTFP = 10;
	public static final int MODE_FLOW_IN = 11;
	public static final int MODE_MAX = 12;

	/**
	 * Indexed by the MODE_ constants to give each mode's attribute name; slot 0 is an empty name
	 * for MODE_NONE.
	 */
	private static String[] attributes = { "", ATTR_OBSERVER_OFF, ATTR_GENRE_ENABLE, ATTR_GENRE_DISCOVERY, ATTR_EP_MONITOR, ATTR_EP_DEPENDENCY, ATTR_EP_MEASUREMENT, ATTR_FLOW_MESSAGE_IN, ATTR_FLOW_MESSAGE_OUT, ATTR_FLOW_START, ATTR_FLOW_OUTFP, ATTR_FLOW_IN };

	public static final String ALL_OPERATIONS = "*";
	public static final String ANONYMOUS_ENDPOINT = "_ANONYMOUS_EP";

	/* Definition switches */
	public static final int ODEF_NONE = 0;
	public static final int ODEF_CONTAINER_OFF_SWITCH = 1;
	public static final int ODEF_GENRE_ENABLE = 2;
	public static final int ODEF_GENRE_DISCOVERY = 3;
	public static final int ODEF_EP_MONITOR = 4;
	public static final int ODEF_EP_DEPENDENCY = 5;
	public static final int ODEF_EP_MEASUREMENT = 6;
	public static final int ODEF_FLOW_MESSAGE_IN = 7;
	public static final int ODEF_FLOW_MESSAGE_OUT = 8;
	public static final int ODEF_FLOW_TRANSACTION = 9;
	public static final int ODEF_FLOW_START_TRANSACTION = 10;

	public static final int ODEF_MAX = 10;

	public static final int VERSION_LEGACY = 0;
	public static final int VERSION_FLOW = 1;

	/**
	 * Reads two bits per index, starting at index 0. It shifts right by two on each pass and stops
	 * once no bits remain. When both bits are set, the name gets the suffix "OnOff". Example: 0x90
	 * has bit 4 (index 2 On) and bit 7 (index 3 Off), giving "genreOn, discoveryOff". A negative
	 * value fails the modes > 0 test at once and gives an empty string.
	 */
	public static String modeToString(long modes) {
		StringBuilder sbModes = new StringBuilder();
		for (int mode = 0; mode <= MODE_MAX && modes > 0; mode++, modes = modes >> 2) {
			long lMode = modes & 0x3;
			if (lMode != 0) {
				if (sbModes.length() > 0)
					sbModes.append(", ");
				sbModes.append(attributes[mode]);
				if ((lMode & 0x1) == 0x1)
					sbModes.append("On");
				if ((lMode & 0x2) == 0x2)
					sbModes.append("Off");
			}
		}
		return sbModes.toString();
	}

	/**
	 * Splits on commas without trimming. An entry with a leading space, such as " genreOn",
	 * matches no prefix and is dropped, as is any unrecognised entry. Input rejected by
	 * StringUtil.isEmpty returns 0. Example: "genreOn,discoveryOff" sets bits 4 and 7, giving
	 * 0x90.
	 */
	public static long modeAttributeToBinaryMode(String modes) {
		long ret = 0;
		if (!StringUtil.isEmpty(modes)) {
			String[] list = modes.split(",");
			for (int i = 0; i < list.length; i++) {
				String mode = list[i];
				int index = modePosition(mode);
				if (index != -1)
					ret |= 1 << index;
			}
		}
		return ret;
	}

	/**
	 * Tests bit 2 times mode, so mode 4 checks bit 8 (value 256); modes outside 1 to MODE_MAX
	 * return false.
	 */
	public static boolean hasModeOn(long value, int mode) {
		modeToString(mode);
		if (mode <= 0 || mode > MODE_MAX) {
			return false;
		}
		long pos = 1 << (mode << 1);
		return ((value & pos) == pos);
	}

	/**
	 * Same range rule, but tests the Off bit 2 times mode plus 1, so mode 4 checks bit 9 (value
	 * 512).
	 */
	public static boolean hasModeOff(long value, int mode) {
		if (mode <= 0 || mode > MODE_MAX) {
			return false;
		}
		long pos = 1 << ((mode << 1) + 1);
		return ((value & pos) == pos);
	}

	/*
	 * Private function to find the bit position of a given mode attribute
	 */
	private static int modePosition(String mode) {
		// Matches by prefix in the order below. There is no branch for the observerOff name, so
		// such an entry yields -1.
		int pos = -1;
		if (mode.startsWith(ATTR_GENRE_ENABLE)) {
			pos = MODE_GENRE_ENABLE;
		} else if (mode.startsWith(ATTR_GENRE_DISCOVERY)) {
			pos = MODE_GENRE_DISCOVERY;
		} else if (mode.startsWith(ATTR_EP_MONITOR)) {
			pos = MODE_EP_MONITOR;
		} else if (mode.startsWith(ATTR_EP_DEPENDENCY)) {
			pos = MODE_EP_DEPENDENCY;
		} else if (mode.startsWith(ATTR_EP_MEASUREMENT)) {
			pos = MODE_EP_MEASUREMENT;
		} else if (mode.startsWith(ATTR_FLOW_MESSAGE_IN)) {
			pos = MODE_FLOW_MESSAGE_IN;
		} else if (mode.startsWith(ATTR_FLOW_MESSAGE_OUT)) {
			pos = MODE_FLOW_MESSAGE_OUT;
		} else if (mode.startsWith(ATTR_FLOW_START)) {
			pos = MODE_FLOW_START;
		} else if (mode.startsWith(ATTR_FLOW_OUTFP)) {
			pos = MODE_FLOW_OUTFP;
		} else if (mode.startsWith(ATTR_FLOW_IN)) {
			pos = MODE_FLOW_IN;
		}
		// on/off position
		if (pos != -1) {
			// Doubles the index to reach its On bit and adds one for an Off suffix; an entry
			// ending in neither suffix is rejected. Example: "monitorOff" gives index 4, then 8,
			// then 9.
			pos = pos << 1;
			if (mode.endsWith(ATTR_OFF_SUFFIX)) {
				pos++;
			} else if (!mode.endsWith(ATTR_ON_SUFFIX)) {
				pos = -1;
			}
		}
		return pos;
	}

	//
	// Methods to convert legacy mode values into mode string
	//

	/**
	 * Routine for constructing the mode attribute from the GenreConfiguration data.
	 * @param discovery the value of the discovery flag
	 * @param manage the value of the manage flag
	 * @param startup the value of the startup flag
	 * @return the mode attribute
	 */

	public static String convertGenreLegacyModes(OnOff discovery, Boolean manage, OnOff startup) {
		// Any discovery or startup value other than OFF, null included, yields an On suffix.
		// Example: discovery=OFF and startup=ON gives "discoveryOff,genreOn".
		String modeAttribute = ATTR_GENRE_DISCOVERY;
		modeAttribute = modeAttribute + (discovery == OnOff.OFF ? ATTR_OFF_SUFFIX : ATTR_ON_SUFFIX);
		modeAttribute = modeAttribute + "," + ATTR_GENRE_ENABLE;
		// Infer the manage flag value by the given startup declarations
		modeAttribute = modeAttribute + (startup == OnOff.OFF ? ATTR_OFF_SUFFIX : ATTR_ON_SUFFIX);
		return modeAttribute;
	}

	/**
	 * Compares by identity, which works because getInstance returns registered instances. Example:
	 * observe=ON, level=MSG and monitor=OFF give "dependencyOn,inMessageOn,measurementOff". Only
	 * SIMPLE yields measurementOn, and inMessage is appended only with the On suffix.
	 */
	public static String convertEndpointLegacyModes(OnOff observe, MeasurementMode level, OnOff monitor) {
		String modeAttribute = ATTR_EP_DEPENDENCY;
		modeAttribute = modeAttribute + (observe == OnOff.OFF ? ATTR_OFF_SUFFIX : ATTR_ON_SUFFIX);
		// messages are turned on if either the msg level was selected
		// or the message-level monitoring flag was switched on.
		if (level == MeasurementMode.MSG || monitor == OnOff.ON) {
			modeAttribute = modeAttribute + "," + ATTR_FLOW_MESSAGE_IN + ATTR_ON_SUFFIX;
		}
		if (level == MeasurementMode.SIMPLE) {
			modeAttribute = modeAttribute + "," + ATTR_EP_MEASUREMENT + ATTR_ON_SUFFIX;
		} else {
			modeAttribute = modeAttribute + "," + ATTR_EP_MEASUREMENT + ATTR_OFF_SUFFIX;
		}
		return modeAttribute;
	}
}
