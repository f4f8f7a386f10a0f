// Stand-in for the platform's Java API (not the platform's code): constants of the configuration navigation.
package com.ralrolin_systemes.vplm.config.nav.constants;

/** Holds the views of an effectivity expression. */
public final class ConfigurationConstants {
	public enum ExpressionView { CFG_EXPRVIEW_CURRENT, CFG_EXPRVIEW_SOURCE, CFG_EXPRVIEW_PROJECTED }

	private ConfigurationConstants() {}
}
