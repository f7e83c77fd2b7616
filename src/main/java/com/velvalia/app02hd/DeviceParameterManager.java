/*
 * Turns raw device parameter codes, received as byte or int arrays, into the localized labels
 * shown in settings screens. It also answers two per-model feature questions from resource flags
 * and model lists. getInstance hands out one shared instance, and every method reads strings
 * through a static Context that the most recent getInstance call replaced, so getInstance must be
 * called with a live Context before any other method. Each list method returns one label per input
 * entry, in input order. Every array method returns null for a null array, and some also return
 * null for an empty one.
 */
package com.velvalia.app02hd;

import android.content.Context;

import com.torriza.sighthd.R;

public class DeviceParameterManager {
	/**
	 * Shared by all callers and overwritten on every getInstance call; the instance methods reach
	 * it through this even though it is static.
	 */
	private static Context context = null;
	private static DeviceParameterManager instance = null;

	/**
	 * Synchronized so that concurrent first calls create only one instance; the context is
	 * replaced even when the instance already exists.
	 */
	public static synchronized DeviceParameterManager getInstance(Context _context) {
		context = _context;
		if (instance == null) {
			instance = new DeviceParameterManager();
		}

		return instance;
	}

	/**
	 * True when the app-wide resource flag is set; otherwise true only if model starts with one of
	 * the prefixes in the library's traditional-naming model list.
	 */
	private boolean supportsTraditionalNaming(String model) {
		boolean isTraditionalNaming = this.context.getResources().getBoolean(R.bool.setting_advanced_video_quality_traditional_naming);
		if (isTraditionalNaming == true) {
			return isTraditionalNaming;
		}
		String[] modelList = this.context.getResources().getStringArray(com.lorsatec.ipcamapi.R.array.video_quality_traditional_naming_model_list);
		for (String modelIdentifier : modelList) {
			if (model.startsWith(modelIdentifier)) {
				return true;
			}
		}
		return false;
	}

	/// Get string array from parameter array
	/// 從參數列表中取得各字串
	public String[] ParseVideoQualityList(byte[] array) {
		// Passing no model means only the array length picks the naming scheme, so a three-entry
		// list always gets the resolution names.
		return qualityNames(array, null);
	}

    /**
     * Ignores the byte values and numbers the entries from 1, so a three-entry array gives the
     * prefix followed by 1, 2 and 3; an empty array yields an empty array rather than null.
     */
    String[] channelNames(byte[] array) {
		if (array == null) {
			return null;
		}
		String[] result = new String[array.length];
		if (array.length > 0) {
			for (int i = 0; i < array.length; i++) {
				result[i] = context.getString(R.string.camera_channel_prefix_name) + " " + (i + 1);
			}
		}
		return result;
	}

	/**
	 * Codes 0, 1 and 2 map to off, traditional and digital; any other code is shown as off.
	 */
	String[] doorChimeNames(byte[] array) {
		if (array == null || array.length == 0) {
			return null;
		}

		String[] result = new String[array.length];
		int i = 0;
		for (byte doorChime : array) {
			switch (doorChime) {
			case 0:
				result[i] = context.getString(R.string.ext_door_chime_type_off);
				break;
			case 1:
				result[i] = context.getString(R.string.ext_door_chime_type_traditional);
				break;
			case 2:
				result[i] = context.getString(R.string.ext_door_chime_type_digital);
				break;
			default:
				result[i] = context.getString(R.string.ext_door_chime_type_off);
				break;
			}
			++i;
		}

		return result;
	}

	/**
	 * Appends the localized seconds unit to each number, so 10 becomes "10 " plus the unit; null
	 * and empty input both give null.
	 */
	String[] secondsLabels(int[] array) {
		if (array == null || array.length == 0) {
			return null;
		}
		String[] result = new String[array.length];

		for (int i = 0; i < array.length; i++) {
			result[i] = array[i] + " " + context.getString(R.string.txt_seconds);
		}

		return result;
	}

	/**
	 * As in channelNames, only the length matters: entry i gets the brightness prefix and i + 1.
	 */
	String[] brightnessNames(byte[] array) {
		if (array == null) {
			return null;
		}
		String[] result = new String[array.length];
		for (int i = 0; i < array.length; i++) {
			result[i] = context.getString(R.string.video_brightness_prefix_name) + " " + (i + 1);
		}
		return result;
	}

	/**
	 * Codes 0 and 1 are the indoor 50 Hz and 60 Hz settings and 2 is outdoor; any other code
	 * becomes an empty string, which keeps positions aligned with the input.
	 */
	String[] environmentNames(byte[] array) {
		if (array == null) {
			return null;
		}
		String[] result = new String[array.length];

		if (array.length > 0) {
			int i = 0;
			for (byte env : array) {
				switch (env) {
				case 0:
					result[i] = context.getString(R.string.video_environment_indoor50hz);
					break;
				case 1:
					result[i] = context.getString(R.string.video_environment_indoor60hz);
					break;
				case 2:
					result[i] = context.getString(R.string.video_environment_outdoor);
					break;
				default:
					result[i] = "";
					break;
				}
				++i;
			}
		}

		return result;
	}

	/**
	 * Codes 0 to 3 map to normal, flip, mirror, and flip and mirror; unknown codes become empty
	 * strings.
	 */
	String[] screenFlipNames(byte[] array) {
		if (array == null) {
			return null;
		}
		String[] result = new String[array.length];

		if (array.length > 0) {
			int i = 0;
			for (byte flip : array) {
				switch (flip) {
				case 0:
					result[i] = context.getString(R.string.video_screen_normal);
					break;
				case 1:
					result[i] = context.getString(R.string.video_screen_flip);
					break;
				case 2:
					result[i] = context.getString(R.string.video_screen_mirror);
					break;
				case 3:
					result[i] = context.getString(R.string.video_screen_flip_and_mirror);
					break;
				default:
					result[i] = "";
					break;
				}
				++i;
			}
		}

		return result;
	}

	/**
	 * The entry count picks the scheme, except that a model starting with "GM" always uses the
	 * four-level names. For example, {2, 4, 5} with a GM model gives better streaming, better
	 * image and HD normal. The same array with another model gives better streaming, better image
	 * and HD video when traditional naming applies, or VGA, 720p and 1080p when it does not.
	 */
	String[] qualityNames(byte[] array, String model) {
		if (array == null) {
			return null;
		}
		String[] result = new String[array.length];
		// An unrecognized value keeps the previous entry's name
		String name = "";

		if (array.length == 4 || (model != null && model.startsWith("GM"))) {
			int i = 0;
			for (byte quality : array) {
				switch (quality) {
					case 2:
						name = context.getString(R.string.video_quality_better_streaming);
						break;
					case 4:
						name = context.getString(R.string.video_quality_better_image);
						break;
					case 5:
						name = context.getString(R.string.video_quality_hd_normal);
						break;
					case 6:
						name = context.getString(R.string.video_quality_hd_better);
						break;
				}
				// If the first code is unrecognized, no name has been set yet, so that entry gets
				// the empty string.
				result[i] = name;
				++i;
			}
		} else if (array.length == 3) {
			if (model != null && supportsTraditionalNaming(model)) {
				int i = 0;
				for (byte quality : array) {
					switch (quality) {
						case 2:
							name = context.getString(R.string.video_quality_better_streaming);
							break;
						case 4:
							name = context.getString(R.string.video_quality_better_image);
							break;
						case 5:
						case 6:
							name = context.getString(R.string.video_quality_hd_video);
							break;
					}
					result[i] = name;
					++i;
				}
			} else {
				int i = 0;
				for (byte quality : array) {
					switch (quality) {
						case 2:
							name = context.getString(R.string.video_quality_vga);
							break;
						case 4:
							name = context.getString(R.string.video_quality_720p);
							break;
						case 5:
						case 6:
							name = context.getString(R.string.video_quality_1080p);
							break;
					}
					result[i] = name;
					++i;
				}
			}
		} else if (array.length == 2) {
			int i = 0;
			for (byte quality : array) {
				switch (quality) {
					case 2:
						name = context.getString(R.string.video_quality_better_streaming);
						break;
					case 4:
						name = context.getString(R.string.video_quality_better_image);
						break;
					case 5:
						name = context.getString(R.string.video_quality_hd_video);
						break;
				}
				result[i] = name;
				++i;
			}
		}

		// Any other length without a GM model matches no branch, leaving every entry null.
		return result;
	}

	/**
	 * A fixed set of three labels that does not depend on any device data.
	 */
	String[] ledAdjustmentNames() {
		return new String[]{
				context.getString(R.string.led_adjustment_off),
				context.getString(R.string.led_adjustment_mid),
				context.getString(R.string.led_adjustment_high),
		};
	}

	/**
	 * Single-value form of secondsLabels.
	 */
	String secondsLabel(int second) {
		return second + " " + context.getString(R.string.txt_seconds);
	}

	String[] pirModeNames() {
		return new String[]{
				context.getString(R.string.detect_mode_pir),
		};
	}

	/**
	 * The global resource flag enables cloud storage for every model. Otherwise the first four
	 * characters of model must exactly equal a white-list entry, so model needs at least four
	 * characters on this path.
	 */
	boolean supportsCloudStorage(String model) {
		boolean isCloudStorageSupport = this.context.getResources().getBoolean(R.bool.setting_advanced_cloud_storage_enabled);
		if (isCloudStorageSupport == true) {
			return isCloudStorageSupport;
		}
		String[] modelList = this.context.getResources().getStringArray(R.array.cloud_storege_support_model_white_list);
		for (String modelIdentifier : modelList) {
			if (model.substring(0, 4).equals(modelIdentifier)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Provider codes 1 to 5 select a named service; 0 or any other code keeps the null-provider
	 * label.
	 */
	CharSequence cloudProviderName(int provider) {
		CharSequence providerName = context.getResources().getString(R.string.txtCloudNull);
		switch (provider) {
			case 1:
				providerName = context.getResources().getString(R.string.txtCloudGoogle);
				break;
			case 2:
				providerName = context.getResources().getString(R.string.txtCloudDropbox);
				break;
			case 3:
				providerName = context.getResources().getString(R.string.txtCloudiCLoud);
				break;
			case 4:
				providerName = context.getResources().getString(R.string.txtCloudOneDrive);
				break;
			case 5:
				providerName = context.getResources().getString(R.string.txtCloudBaiduCloud);
				break;
		}
		return providerName;
	}

	/**
	 * Entries whose code is not 0x00, 0x01, 0x03, 0x0b or 0x30 stay null.
	 */
	String []detectModeLabels(byte[] array, boolean supportPir) {
		if (array == null) {
			return null;
		}

		String[] detectModeList = new String[array.length];

		for (int i = 0; i < array.length; i++) {
			if (array[i] == 0x00) { //關閉偵測
				detectModeList[i] = context.getString(R.string.detect_mode_off);
			} else if (array[i] == 0x01) { //移動偵測
				detectModeList[i] = context.getString(R.string.detect_mode_pir);
			} else if (array[i] == 0x03) { //軟體偵測
				detectModeList[i] = context.getString(R.string.detect_mode_software);
			} else if (array[i] == 0x0b) { //IPD(IP Motion Detection) IPC MD
				detectModeList[i] = context.getString(R.string.detect_mode_ipd);
			} else if (array[i] == 0x30) { //ROI(Region Of Interest) IPC MD
				detectModeList[i] = context.getString(R.string.detect_mode_roi);
			}
		}
		return detectModeList;
	}

	/**
	 * Gives plain decimal text for each value; null and empty input both give null.
	 */
	String[] intsToStrings(int[] array) {
		if (array == null || array.length == 0) {
			return null;
		}
		String[] out = new String[array.length];
		for (int i = 0; i < array.length; i++) {
			out[i] = Integer.toString(array[i]);
		}
		return out;
	}

	/**
	 * Entries are numeric text. "0" becomes the mute label, and any other value, such as "30",
	 * becomes "30 " plus the siren duration unit.
	 */
	String[] sirenDurationStrings(String[] durations) {
		if (durations == null || durations.length == 0) {
			return null;
		}
		String[] out = new String[durations.length];
		for (int i = 0; i < durations.length; i++) {
			if (durations[i].equals("0")) {
				out[i] = context.getString(R.string.mute);
			} else {
				out[i] = durations[i] + " " + context.getString(R.string.txtSirenDuringUnit);
			}
		}
		return out;
	}

	/**
	 * Codes 0, 1 and 2 mean manual, sunrise and trigger; other codes leave null entries.
	 */
	String[] lightAutoModeNames(int[] array) {
		if (array == null) {
			return null;
		} else {
			String[] out = new String[array.length];
			for (int i = 0; i < array.length; i++) {
				if (array[i] == 0x00) {
					out[i] = context.getString(R.string.light_auto_by_manual);
				} else if (array[i] == 0x01) {
					out[i] = context.getString(R.string.light_auto_by_sunrise);
				} else if (array[i] == 0x02) {
					out[i] = context.getString(R.string.light_auto_by_trigger);
				}
			}
			return out;
		}
	}

	/**
	 * Codes 0, 1 and 2 map to off, low and high; other codes leave null entries.
	 */
	String[] motionDetectionNames(byte[] array) {
		if (array == null) {
			return null;
		} else {
			String[] out = new String[array.length];
			for (int i = 0; i < array.length; i++) {
				if (array[i] == 0x00) {
					out[i] = context.getString(R.string.motion_detection_off);
				} else if (array[i] == 0x01) {
					out[i] = context.getString(R.string.motion_detection_low);
				} else if (array[i] == 0x02) {
					out[i] = context.getString(R.string.motion_detection_high);
				}
			}
			return out;
		}
	}

	/**
	 * Unlike sirenDurationStrings, 0 gets no mute label and is shown as a duration.
	 */
	String[] sirenDurationLabels(int[] array) {
		if (array == null || array.length == 0) {
			return null;
		}
		String[] out = new String[array.length];
		for (int i = 0; i < array.length; i++) {
			out[i] = array[i] + " " + context.getString(R.string.txtSirenDuringUnit);
		}
		return out;
	}

	/**
	 * Each value is used as an index into the siren volume resource array, so every value must lie
	 * between 0 and that array's length minus one.
	 */
	String[] sirenVolumeNames(int[] array) {
		if (array == null || array.length == 0) {
			return null;
		}
		String[] entryValue = context.getResources().getStringArray(R.array.siren_volume);
		String[] out = new String[array.length];
		for (int i = 0; i < array.length; i++) {
			out[i] = entryValue[array[i]];
		}
		return out;
	}

	// Set bitrate according to quality
	int bitrateForQuality(int quality) {
		// Quality codes 0, 1 and 2 give 20, 50 and 100; any other code keeps 50.
		int bitrate = 50; // default

		switch (quality) {
			case 0:
				bitrate = 20;
				break;
			case 1:
				bitrate = 50;
				break;
			case 2:
				bitrate = 100;
				break;
		}

		return bitrate;
	}

	// Set bitrate level according to bitrate
	int bitrateLevel(int bitrate) {
		// The thresholds are inclusive upper bounds, so 35 gives level 1, and the values 20, 50
		// and 100 from bitrateForQuality map back to levels 0, 1 and 2.
		int bitrateLevel = 0; // default

		if (bitrate <= 20)
			bitrateLevel = 0;
		else if (bitrate <= 50)
			bitrateLevel = 1;
		else if (bitrate <= 100)
			bitrateLevel = 2;

		return bitrateLevel;
	}
}
