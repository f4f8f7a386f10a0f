package com.ralrolin.fst.input;

/**
 * One input flag, given as -Name=value on the command line or as Name=value in the input
 * properties file.
 */
public class Flag {
	/**
	 * Key of the flag in Flags.
	 */
	final FlagEnum _id;
	final String _name;
	final String _defaultValue;
	final String[] _allowedValues;
	final String _description;
	/** Left out of the help */
	final boolean _hidden;
	/** May be read from the input properties file */
	final boolean _fromProperties;
	final boolean _mandatory;
	/** The value given, null until one is */
	String _value = null;

	/**
	 * With no default, Value() gives "" until a value is given.
	 */
	public Flag(FlagEnum id, String name, String description, boolean hidden, boolean fromProperties, boolean mandatory) {
		this(id, name, null, null, description, hidden, fromProperties, mandatory);
	}

	public Flag(FlagEnum id, String name, String defaultValue, String description, boolean hidden, boolean fromProperties, boolean mandatory) {
		this(id, name, defaultValue, null, description, hidden, fromProperties, mandatory);
	}

	/**
	 * The first allowed value is the default one.
	 */
	public Flag(FlagEnum id, String name, String[] allowedValues, String description, boolean hidden, boolean fromProperties, boolean mandatory) {
		// allowedValues must hold at least one value, since its first entry becomes the default.
		this(id, name, allowedValues[0], allowedValues, description, hidden, fromProperties, mandatory);
	}

	private Flag(FlagEnum id, String name, String defaultValue, String[] allowedValues, String description, boolean hidden, boolean fromProperties, boolean mandatory) {
		_id = id;
		_name = name;
		_defaultValue = defaultValue;
		_allowedValues = allowedValues;
		_description = description;
		_hidden = hidden;
		_fromProperties = fromProperties;
		_mandatory = mandatory;
	}

	/**
	 * @return the value given, else the default one, else ""; never null
	 */
	public String Value() {
		// A value that was given wins even when it is "". It is returned as written, while
		// RecoverInputs checks it against the allowed values ignoring case.
		if (null != _value)
			return _value;
		return null != _defaultValue ? _defaultValue : "";
	}

	/**
	 * @return the same as Value()
	 */
	public String GetFlagValue() {
		return Value();
	}
}
