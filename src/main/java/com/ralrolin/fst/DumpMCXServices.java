package com.ralrolin.fst;

import com.ralrolin.fst.query.Record;
import com.ralrolin.fst.query.Records;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 * Writes the output CSV file. Columns are separated by Constants._CSVSEPARATOR_.
 */
public class DumpMCXServices {
	private final PrintWriter _writer;

	public DumpMCXServices(String strPath) throws IOException {
		// Creates the file or empties an existing one.
		_writer = new PrintWriter(new FileWriter(strPath));
	}

	/**
	 * Writes the pieces of the record joined with nothing between them
	 */
	public void DumpAssemblyName(Record record) {
		WriteLine(record, "");
	}

	public void DumpHeader(Records records) {
		WriteLine(records._Header, Constants._CSVSEPARATOR_);
	}

	/**
	 * Writes the rows of the records
	 * @param bWithHeader: boolean (input) false leaves out the header row that starts the list
	 */
	public void DumpAllMCXsInfo(Records records, boolean bWithHeader) {
		final List<Record> listRecords = records._Records;
		// The first record is the header row, so starting at 1 skips it; a list holding only the
		// header then writes nothing.
		for (int i = bWithHeader ? 0 : 1; i < listRecords.size(); i++)
			WriteLine(listRecords.get(i), Constants._CSVSEPARATOR_);
	}

	public void close() {
		_writer.close();
	}

	private void WriteLine(Record record, String strSeparator) {
		final StringBuilder line = new StringBuilder();
		for (int i = 0; i < record._Columns.size(); i++) {
			final String str = record._Columns.get(i);
			// The separator goes only between columns, never after the last. A null column is
			// written empty. Values are written without quoting.
			line.append(0 < i ? strSeparator : "").append(null == str ? "" : str);
		}
		_writer.println(line);
		// Flushed after each line so the rows already written stay in the file if the run stops.
		_writer.flush();
	}
}
