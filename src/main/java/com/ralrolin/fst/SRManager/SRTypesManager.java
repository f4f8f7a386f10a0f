package com.ralrolin.fst.SRManager;

/**
 * Manager of the semantic relation types of a server tool. The coverage tool passes none.
 */
public class SRTypesManager {
}
