package com.ralrolin.fst.query;

import java.util.ArrayList;
import java.util.List;

/**
 * A header and rows of the output.
 */
public class Records {
	public Record _Header = null;
	/**
	 * The header is kept apart from the rows: DumpHeader writes it and DumpAllMCXsInfo writes the
	 * rows.
	 */
	public final List<Record> _Records = new ArrayList<Record>();

	public void setHeader(Record header) {
		_Header = header;
	}

	public void appendRecord(Record record) {
		_Records.add(record);
	}
}
