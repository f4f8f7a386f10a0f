package com.ralrolin.fst.input;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The flags registered by a server tool, in their order of registration.
 */
public class Flags {
	/**
	 * Insertion order is the order of the help and of the checks in RecoverInputs.
	 */
	final Map<FlagEnum, Flag> _mapFlags = new LinkedHashMap<FlagEnum, Flag>();

	public void addFlag(Flag flag) {
		// Adding an identifier again replaces its flag but keeps the first position.
		_mapFlags.put(flag._id, flag);
	}

	/**
	 * @return the flag registered for this identifier, or null when none is
	 */
	public Flag GetFlag(FlagEnum id) {
		return _mapFlags.get(id);
	}
}
