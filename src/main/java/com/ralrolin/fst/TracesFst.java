package com.ralrolin.fst;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Traces of the server tools: printed on the standard output and, once its path is set, in the
 * traces file.
 */
public class TracesFst {
	/**
	 * At 0, only Trace calls of level 0 or less print until the level is set.
	 */
	private static int _TRACE_LEVEL_ = 0;
	private static boolean _QUERY_TRACES_ = false;
	private static PrintWriter _TRACES_WRITER_ = null;

	public static void Set_TRACE_LEVEL_(int iLevel) {
		_TRACE_LEVEL_ = iLevel;
	}

	public static void Set_QUERY_TRACES_(boolean bQueryTraces) {
		_QUERY_TRACES_ = bQueryTraces;
	}

	/**
	 * Opens the traces file, which replaces the previous one
	 */
	public static void Set_OUTPUT_TRACES_PATH_(String strPath) throws IOException {
		// Only one traces file is open at a time; lines traced after this go only to the new file.
		if (null != _TRACES_WRITER_)
			_TRACES_WRITER_.close();
		// Autoflush on println, so each trace reaches the file at once. An existing file is
		// emptied.
		_TRACES_WRITER_ = new PrintWriter(new FileWriter(strPath), true);
	}

	/**
	 * Prints the text when its level is at most the trace level
	 */
	public static void Trace(int iLevel, String str) {
		if (iLevel <= _TRACE_LEVEL_)
			output(str);
	}

	public static void output(String str) {
		System.out.println(str);
		if (null != _TRACES_WRITER_)
			_TRACES_WRITER_.println(str);
	}

	/**
	 * Prints the elapsed time, followed by the text
	 */
	public static void outputTime(long lStart, long lEnd, String str) {
		// Nothing is put between "ms" and the text, so the text must start with its own space:
		// (1000, 1250, " read") gives "250 ms read".
		output((lEnd - lStart) + " ms" + str);
	}

	/**
	 * @return the path with the date and time at the beginning of its file name:
	 *         dir/20261212_072117_Output.csv
	 */
	public static String GetDatedPathWithDateAtBegining(String strPath, LocalDateTime date) {
		// With no separator in the path, iPos is 0 and the date goes before the whole path. HH is
		// the 24-hour clock.
		final int iPos = Util.GetFolder(strPath).length();
		return strPath.substring(0, iPos) + date.format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss")) + "_" + strPath.substring(iPos);
	}
}
