// Stand-in for the platform's Java API (not the platform's code): the service intersecting the effectivities of instance paths.
package com.ralrolin_systemes.vplm.config.nav.interfaces.services;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.ralrolin_systemes.vplm.config.nav.constants.ConfigurationConstants.ExpressionView;
import com.ralrolin_systemes.vplm.config.nav.effectivity.EffectivityPathInformation.CfgEffectivityIntersectionCalculusResult;
import com.ralrolin_systemes.vplm.config.nav.effectivity.EffectivityPathInformation.CfgEffectivityValidity;

import matrix.db.Context;
import matrix.db.Database;
import matrix.util.MatrixException;

/**
 * Intersects the effectivities of instances. An instance's {@code effectivity} attribute lists the
 * configurations it is valid in; without it, it is valid in all.
 */
public interface IConfigEffectivitiesIntersectionsServices {
	enum CfgViewsToCompute { CfgCurrentView }

	/** Paths of instances in, result and validity (the same in every view) out. */
	class CfgOccurrencesIntersectionValidityReport {
		private final List<String[]> paths = new ArrayList<>();
		private String identifier;
		private CfgEffectivityIntersectionCalculusResult result;
		private CfgEffectivityValidity validity;

		public void addPath(String[] path) { paths.add(path); }

		public void set_identifier(String id) { identifier = id; }

		public String get_identifier() { return identifier; }

		public CfgEffectivityIntersectionCalculusResult get_calculusResult() { return result; }

		public CfgEffectivityValidity get_statusMultiModelEff(ExpressionView view) { return validity; }
	}

	/**
	 * Fills each report: {@code Failed} when an instance is unknown, else {@code Succeeded}, and {@code Valid}
	 * when the effectivities of all the instances of all its paths have a configuration in common.
	 */
	default List<CfgOccurrencesIntersectionValidityReport> computeIntersectionsValidities(Context ctx,
			List<CfgOccurrencesIntersectionValidityReport> reports, CfgViewsToCompute views, boolean option) throws MatrixException {
		Database db = Database.of(ctx);
		for (CfgOccurrencesIntersectionValidityReport report : reports) {
			Set<String> common = null;
			boolean known = true;
			for (String[] path : report.paths)
				for (String id : path) {
					Database.Rel inst = db.rels.get(id);
					String eff = inst == null ? null : inst.attrs.get("effectivity");
					known &= inst != null;
					if (eff == null) continue;
					Set<String> configs = new HashSet<>(Arrays.asList(eff.split(",")));
					if (common == null) common = configs;
					else common.retainAll(configs);
				}
			report.result = known ? CfgEffectivityIntersectionCalculusResult.Succeeded : CfgEffectivityIntersectionCalculusResult.Failed;
			report.validity = known && (common == null || !common.isEmpty()) ? CfgEffectivityValidity.Valid : CfgEffectivityValidity.Invalid;
		}
		return reports;
	}
}
