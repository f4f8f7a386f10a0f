package com.ralrolin.fst.input;

import static com.ralrolin.fst.TracesFst.output;

import com.ralrolin.fst.Constants;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

/**
 * Reads the inputs of a server tool into the flags of its settings: first the -Name=value
 * arguments, then the input properties file for the flags that may be read from it and were not
 * given. The settings are then initialized from the flag values.
 */
public class InputReaderManager {
	private final Constants _constants;

	public InputReaderManager(Constants constants) {
		_constants = constants;
	}

	/**
	 * @param args: String[] (input) the -Name=value arguments; -h alone prints the help
	 * @throws Exception on help, on an unknown flag, a value that is not allowed, a mandatory flag
	 *                   left empty or an input properties file that can't be read
	 */
	public void RecoverInputs(String[] args) throws Exception {
		final Flags flags = _constants._flags;
		boolean bHelp = false;
		// Every argument must start with '-' and match a flag name exactly, case included;
		// otherwise this throws before the properties file is read.
		for (String arg : args) {
			final int iPos = arg.indexOf('=');
			// The name ends at the first '=', so "-a=b=c" gives the name a and the value "b=c".
			final Flag flag = arg.startsWith("-") ? GetFlagByName(flags, arg.substring(1, -1 < iPos ? iPos : arg.length())) : null;
			if (null == flag)
				throw new Exception("Unknown flag: '" + arg + "'");
			// The value of the help flag is ignored. Help waits until every argument is checked,
			// so an unknown flag throws instead of printing help.
			if (FlagEnum._HELP_FLAG_ == flag._id)
				bHelp = true;
			else
				flag._value = -1 < iPos ? arg.substring(iPos + 1) : "";
		}
		if (bHelp) {
			PrintHelp(flags);
			throw new Exception("Help requested: execution stopped");
		}

		// Flags not given on the command line are read from the input properties file
		final Flag flagProperties = flags.GetFlag(FlagEnum._INPUT_PROPERTIES_PATH_FLAG_);
		// The path is read before the file is loaded, so it comes only from the command line or
		// the flag's default.
		if (null != flagProperties && !flagProperties.Value().isEmpty()) {
			final Properties properties = new Properties();
			try (InputStream stream = new FileInputStream(flagProperties.Value())) {
				properties.load(stream);
			} catch (IOException e) {
				// The message names the file and its flag, and the IOException is kept as the
				// cause.
				throw new Exception("Cannot read the input properties file '" + flagProperties.Value() + "' (-" + flagProperties._name + "): " + e.getMessage(), e);
			}
			for (Flag flag : flags._mapFlags.values())
				if (flag._fromProperties && null == flag._value && properties.containsKey(flag._name))
					flag._value = properties.getProperty(flag._name);
		}

		// Checks run after both sources, on Value(), so defaults are checked too. An allowed value
		// matches ignoring case.
		for (Flag flag : flags._mapFlags.values()) {
			if (null != flag._allowedValues && Arrays.stream(flag._allowedValues).noneMatch(flag.Value()::equalsIgnoreCase))
				throw new Exception("Invalid value '" + flag.Value() + "' for flag -" + flag._name + " (allowed values: " + String.join(", ", flag._allowedValues) + ")");
			if (flag._mandatory && flag.Value().isEmpty())
				throw new Exception("Missing value for mandatory flag -" + flag._name);
		}

		// The settings are initialized only once every flag has passed its checks.
		_constants.InitSettings();
	}

	private static Flag GetFlagByName(Flags flags, String strName) {
		for (Flag flag : flags._mapFlags.values())
			if (flag._name.equals(strName))
				return flag;
		return null;
	}

	private static void PrintHelp(Flags flags) {
		output("Usage: -Name=value ... (flags marked [properties] may also be given as Name=value in the InputPropertiesPath file)");
		for (Flag flag : flags._mapFlags.values())
			if (!flag._hidden)
				output("  -" + flag._name + " : " + flag._description
						+ (flag._mandatory ? " [mandatory]" : "")
						+ (flag._fromProperties ? " [properties]" : "")
						+ (null != flag._defaultValue ? " (default: " + flag._defaultValue + ")" : "")
						+ (null != flag._allowedValues ? " (allowed values: " + String.join(", ", flag._allowedValues) + ")" : ""));
	}
}
