// Stand-in for the platform's Java API (not the platform's code): the outcomes of an effectivity intersection.
package com.ralrolin_systemes.vplm.config.nav.effectivity;

/** Holds the result and validity enums of an effectivity intersection. */
public final class EffectivityPathInformation {
	public enum CfgEffectivityIntersectionCalculusResult { Succeeded, SucceededMultiModel, SucceededWithUnreachableInstances, Failed }

	public enum CfgEffectivityValidity { Valid, Invalid }

	private EffectivityPathInformation() {}
}
