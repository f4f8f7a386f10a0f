package com.ralrolin.fst;

import com.ralrolin.fst.input.Flag;
import com.ralrolin.fst.input.FlagEnum;
import com.ralrolin.fst.input.Flags;

import java.time.LocalDateTime;

/**
 * Base of the settings of every server tool. The constructor creates the flag set, which the tool
 * fills. InitSettingsFromFlagValues (phase 1) and FinalInitSettingsFromFlagValues (phase 2) copy
 * the flag values into the settings once the inputs are read.
 */
public class Constants {
	/**
	 * Static, so it is shared by every DumpMCXServices, which reads it at each line; a change
	 * applies to all rows written after it.
	 */
	public static String _CSVSEPARATOR_ = ",";
	/**
	 * Start time of the run, set when the settings are created
	 */
	public static LocalDateTime _BATCH_START_TIME_ = LocalDateTime.now();

	public Flags _flags;

	public Constants() {
		_flags = new Flags();
		// Each new settings object resets the start time, so dated paths use the time of the last
		// Constants created.
		_BATCH_START_TIME_ = LocalDateTime.now();
	}

	/**
	 * Runs phase 1, then phase 2
	 */
	public void InitSettings() throws Exception {
		InitSettingsFromFlagValues();
		FinalInitSettingsFromFlagValues();
	}

	/**
	 * Phase 1, overridden by each tool
	 */
	protected void InitSettingsFromFlagValues() throws Exception {
	}

	/**
	 * Phase 2: the traces file. A path given is used as it is; with none, OutputTraces.txt beside
	 * the input properties file, dated when GenerateDate is true.
	 */
	public void FinalInitSettingsFromFlagValues() throws Exception {
		final Flag flagTraces = _flags.GetFlag(FlagEnum._OUTPUT_TRACES_PATH_FLAG_);
		// A tool that registers no traces flag gets no traces file, only the standard output.
		if (null == flagTraces)
			return;
		String strTracesPath = flagTraces.GetFlagValue();
		if (strTracesPath.isEmpty()) {
			// Value() is never null; an empty input path gives the folder "", so the file becomes
			// OutputTraces.txt in the working directory.
			final String strInputPath = _flags.GetFlag(FlagEnum._INPUT_PROPERTIES_PATH_FLAG_).Value();
			strTracesPath = Util.GetFolder(strInputPath) + "OutputTraces.txt";
			final Flag fGenerateDate = _flags.GetFlag(FlagEnum._GENERATE_DATE_FLAG_);
			// Only "true" in any case dates the file; any other value, empty included, leaves it
			// undated.
			if (null != fGenerateDate && fGenerateDate.GetFlagValue().equalsIgnoreCase("true"))
				strTracesPath = TracesFst.GetDatedPathWithDateAtBegining(strTracesPath, _BATCH_START_TIME_);
		}
		// Opens the file now, emptying it and closing any traces file opened before.
		TracesFst.Set_OUTPUT_TRACES_PATH_(strTracesPath);
	}
}
