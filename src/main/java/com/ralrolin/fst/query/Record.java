/*
 * Holds one output row as a list of column strings, either copied from a StringList or filled one
 * column at a time through append.
 */
package com.ralrolin.fst.query;

import java.util.ArrayList;
import java.util.List;

import matrix.util.StringList;

/**
 * One row of the output: its columns.
 */
public class Record {
	public final List<String> _Columns;

	public Record(StringList columns) {
		_Columns = new ArrayList<String>(columns);
	}

	/**
	 * iSize is only the initial capacity, so the row starts with no columns.
	 */
	public Record(int iSize) {
		_Columns = new ArrayList<String>(iSize);
	}

	public void append(String str) {
		_Columns.add(str);
	}

	public int getSize() {
		return _Columns.size();
	}
}
