// Stand-in for the platform's Java API (not the platform's code): the factory of configuration services.
package com.ralrolin_systemes.vplm.config.nav.factory;

import com.ralrolin_systemes.vplm.config.nav.interfaces.services.IConfigEffectivitiesIntersectionsServices;

/** Gives the configuration services. */
public class ConfigurationNavFactory {
	/** The intersection service; its one method is the interface's default. */
	public IConfigEffectivitiesIntersectionsServices getConfigEffectivitiesIntersectionsServices() {
		return new IConfigEffectivitiesIntersectionsServices() {};
	}
}
