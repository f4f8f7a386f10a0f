package com.ralrolin.fsx.coverage;

import static com.ralrolin.fst.TracesFst.Trace;
import static com.ralrolin.fst.TracesFst.output;
import static com.ralrolin.fst.TracesFst.outputTime;

import com.ralrolin.fst.DumpMCXServices;
import com.ralrolin.fst.input.InputReaderManager;
import com.ralrolin.fst.query.Record;
import com.ralrolin.fst.query.Records;
import com.ralrolin_systemes.completionServices.base.DebugTimer;
import com.ralrolin_systemes.completionServices.queries.QueryAttributes;
import com.ralrolin_systemes.completionServices.queries.QueryException;
import com.ralrolin_systemes.completionServices.queries.QueryInstancesFromLogicalIDs;
import com.ralrolin_systemes.completionServices.queriesM1.M1QueryFactory;
import com.ralrolin_systemes.vplm.config.nav.constants.ConfigurationConstants;
import com.ralrolin_systemes.vplm.config.nav.constants.ConfigurationConstants.ExpressionView;
import com.ralrolin_systemes.vplm.config.nav.effectivity.EffectivityPathInformation;
import com.ralrolin_systemes.vplm.config.nav.effectivity.EffectivityPathInformation.CfgEffectivityIntersectionCalculusResult;
import com.ralrolin_systemes.vplm.config.nav.effectivity.EffectivityPathInformation.CfgEffectivityValidity;
import com.ralrolin_systemes.vplm.config.nav.factory.ConfigurationNavFactory;
import com.ralrolin_systemes.vplm.config.nav.interfaces.services.IConfigEffectivitiesIntersectionsServices.CfgOccurrencesIntersectionValidityReport;
import com.ralrolin_systemes.vplm.config.nav.interfaces.services.IConfigEffectivitiesIntersectionsServices.CfgViewsToCompute;
import com.matrixone.plmql.cmd.PLMID;
import com.matrixone.plmql.cmd.workspace.WSP_InputTable;
import com.matrixone.plmql.cmd.workspace.WSP_InputTableEntry;
import com.matrixone.vplm.SemanticRelation.LightSR;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.CloneParameters;
import matrix.db.ComposeeProperty;
import matrix.db.ComposeeProperty.BooleanRule;
import matrix.db.ComposeeProperty.OwnershipRule;
import matrix.db.Context;
import matrix.db.ExpandParams;
import matrix.db.ExpansionIterator;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.db.RelationshipQueryParams;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * The counters are static and are reset at each mxMain call. Concurrent runs in the same JVM would
 * share and corrupt them.
 */
public class FsxCoverage_JPOIMPL {

	static int _nbTotal_BundleRef_Checked = 0;
	static int _nbTotal_BundleRef_WithMissingCnx = 0;
	static int _nbTotal_CNXs_Missing = 0;
	static int _nbTotal_CNXs_Created = 0;
	static int _nbTotal_CNXs_Cloned = 0;
	static int _nbTotal_SRs_Rerouted = 0;

	static DumpMCXServices _dumpMCXService = null;
	static Record _outputHeader = null;

	public static void main(String[] args) throws Exception {
		System.exit(mxMain(new Context(""), args));
	}

  /**
   * Identifies the absence of Connections relying the instances of fastener bundles, calculates the
   * missing connections and clones them
   * @param context
   * @param args
   * @return int: "0" if the calculus was successful
   *              "1" if the calculus was not successful
   */
	public static int mxMain (Context context, String[] args) throws Exception {
		/**
		 * Read input arguments
		 */
		FsxConstantsCoverage coverageConstants = new FsxConstantsCoverage(null);
		InputReaderManager inputReaderManager  = new InputReaderManager (coverageConstants);
		inputReaderManager.RecoverInputs(args);

		Trace(1, "-----FsxConstantsCoverage._EXEC_MODE_: "+FsxConstantsCoverage._EXEC_MODE_);
		Trace(1, "-----FsxConstantsCoverage._EXPAND_FROM_ROOT_: "+FsxConstantsCoverage._EXPAND_FROM_ROOT_);
		Trace(1, "-----FsxConstantsCoverage._EXPAND_LEVEL_: "+FsxConstantsCoverage._EXPAND_LEVEL_);
		Trace(1, "-----FsxConstantsCoverage._QUERY_FILTER_: "+FsxConstantsCoverage._QUERY_FILTER_);
		Trace(1, "-----FsxConstantsCoverage._EFF_VIEW_MODE_: "+FsxConstantsCoverage._EFF_VIEW_MODE_);
		Trace(1, "-----FsxConstantsCoverage._CHUNK_SIZE_: "+FsxConstantsCoverage._CHUNK_SIZE_);
		Trace(1, "-----FsxConstantsCoverage._PAGE_SIZE_: "+FsxConstantsCoverage._PAGE_SIZE_);
		Trace(1, "-----FsxConstantsCoverage._OUTPUT_CSV_PATH_: "+FsxConstantsCoverage._OUTPUT_CSV_PATH_);
		Trace(1, "-----FsxConstantsCoverage._BundleSpecDumpExtraAttrs: "+FsxConstantsCoverage._BundleSpecDumpExtraAttrs);
		Trace(1, "-----FsxConstantsCoverage._ConnectionSpecDumpExtraAttrs: "+FsxConstantsCoverage._ConnectionSpecDumpExtraAttrs);
		Trace(1, "-----FsxConstantsCoverage._StackingSpecDumpExtraAttrs: "+FsxConstantsCoverage._StackingSpecDumpExtraAttrs);

		_nbTotal_BundleRef_Checked = 0;
		_nbTotal_BundleRef_WithMissingCnx = 0;
		_nbTotal_CNXs_Missing = 0;
		_nbTotal_CNXs_Created = 0;
		_nbTotal_CNXs_Cloned = 0;
		_nbTotal_SRs_Rerouted = 0;
		
    try {
			final SortedSet<String> outputAttrs = new TreeSet<String>();
	    outputAttrs.addAll(StringList.create(FsxConstantsCoverage._DefaultSpecDumpParams._Attributes));
	    outputAttrs.addAll(StringList.create(FsxConstantsCoverage._ExtraSpecDumpParams._Attributes));

	    output("Checking configurations coverage of fastener bundles\n" +
	           "Following attributes will be dumped: " + outputAttrs + "\n" +
	           "OuputFile: " + FsxConstantsCoverage._OUTPUT_CSV_PATH_);
    	
			_dumpMCXService = new DumpMCXServices (FsxConstantsCoverage._OUTPUT_CSV_PATH_);

			long startJPOTime =  System.currentTimeMillis();
			
			// An outer transaction is opened if none is active. It is aborted at the end, so
			// nothing done on the main context is ever kept; only the clone sub-context can
			// commit.
			if ( !context.isTransactionActive() )
				context.start(false);
			Trace(3, "-----context.getTransactionInfo(): "+context.getTransactionInfo().toString());
			
			String rootPID = new String();
	    
			Map<String, Set<String>> mapBundleRef2CNX = new HashMap<String, Set<String>>();
	    
	    /* The root of the assembly is specified */
	    if (FsxConstantsCoverage._EXPAND_FROM_ROOT_) {
	    	Query query = new Query();
	    	query.setBusinessObjectType("VPMReference");
	    	query.setBusinessObjectName("*");
	    	query.setBusinessObjectRevision("*");
	    	query.setOwnerPattern("*");
	    	query.setWhereExpression(FsxConstantsCoverage._QUERY_FILTER_);

	    	StringList selectables = new StringList();
	    	selectables.add("physicalid");
	    	final QueryIterator rootIterator = query.getIterator(context, selectables, FsxConstantsCoverage._PAGE_SIZE_);
	    	final BusinessObjectWithSelect boRoot;	    		
	    	/* Only the first element is managed */
	    	if  (rootIterator.hasNext()) {
	    		boRoot = (BusinessObjectWithSelect)rootIterator.next();
	    		rootPID = boRoot.getSelectData("physicalid");
			    Trace(4, "-----rootPID: "+rootPID);
	    	}
			rootIterator.close();
	    } else {
	    	/**
	    	 * The list of fastener bundle references is queried instead of assembly
	    	 * Build list of instances (and parent reference) to be checked for their instantiation
	    	 */
	    	Query query = new Query();
	    	query.setBusinessObjectType("BundleFastener");
	    	query.setBusinessObjectName("*");
	    	query.setBusinessObjectRevision("*");
	    	query.setOwnerPattern("*");
	    	query.setWhereExpression(FsxConstantsCoverage._QUERY_FILTER_);

	    	StringList selectables = new StringList();
	    	selectables.add("physicalid");
		    // The owned relationship target types and IDs are read as two parallel lists. They are
		    // paired by index only when both lists have the same length.
		    selectables.add("relationship[VPLMrel/PLMConnection/V_Owner].to.type");
		    selectables.add("relationship[VPLMrel/PLMConnection/V_Owner].to.physicalid");
	    	final QueryIterator queryIterator = query.getIterator(context, selectables, FsxConstantsCoverage._PAGE_SIZE_);
				while (queryIterator.hasNext()) {
					final BusinessObjectWithSelect boBundleRef = (BusinessObjectWithSelect)queryIterator.next();
				    	
					String curBundleRefPID = boBundleRef.getSelectData("physicalid");
						
					Trace(3, "-----curBundleRefPID: "+curBundleRefPID);

					/* Associate the child to the parent only if an association CNX exists */
					StringList relPlmCnxTypesList = boBundleRef.getSelectDataList("relationship[VPLMrel/PLMConnection/V_Owner].to.type");
					Trace(3, "-----curBundleCnxTypes: "+relPlmCnxTypesList);
					StringList relPlmCnxTargetIDList = boBundleRef.getSelectDataList("relationship[VPLMrel/PLMConnection/V_Owner].to.physicalid");
					Trace(3, "-----curBundleCnxPIDs: "+relPlmCnxTargetIDList);
					final int nbOfResults = relPlmCnxTypesList.size();
						
					/* Only when the types and IDs lists are aligned */
					if ( relPlmCnxTargetIDList.size() == nbOfResults ) 
						for (int iCurCNX=0; iCurCNX < nbOfResults; iCurCNX++) {
							// Only PLMFsx_CNX owned objects count as connections of the bundle. A
							// bundle with none never enters the map and is not checked.
							if (((String)relPlmCnxTypesList.get(iCurCNX)).equals("PLMFsx_CNX")) {
								Set<String> setOfBundleCNXs = mapBundleRef2CNX.get(curBundleRefPID);
								if (null == setOfBundleCNXs)
									setOfBundleCNXs = new HashSet<String>();

								setOfBundleCNXs.add((String)relPlmCnxTargetIDList.get(iCurCNX));
									
								/* Associate the child to the parent */
								mapBundleRef2CNX.put(curBundleRefPID, setOfBundleCNXs);
							}
						}
				}
				queryIterator.close();
	  }
	    
	  /**
	   * Check CNX for the assembly
	   * Build list of instances (and parent reference) to be checked for their instantiation
	   */
	  if (!rootPID.isEmpty()) {
			final BusinessObject boRoot = new BusinessObject(rootPID);			
			
			Context contextChild = null;
			try {
				// The expand runs in a separate read-only frame context, which is aborted and shut
				// down afterwards, so its cursor does not hold the main transaction.
				contextChild = context.getFrameContext("FsxEffCoverageSubContext_Expand");
				contextChild.start(false);

				DebugTimer timerGetExpand = new DebugTimer(contextChild, 2, "Query aggregated references", true);

				ExpandParams expandParams = new ExpandParams();
				expandParams.setId(boRoot.getObjectId(context));
				expandParams.setRelPattern("VPMInstance");
				expandParams.setTypePattern("*");          // Filter Selection After expand
				expandParams.setGetTo(false);
				expandParams.setGetFrom(true);
				expandParams.setRecurse(FsxConstantsCoverage._EXPAND_LEVEL_);
				expandParams.setObjWhere("");              // Filter Selection After expand
				/* Exclude SpotFastenerAssyWithSecondary */
				expandParams.setRelWhere("from.type!=SpotFastenerAssyWithSecondary");
				expandParams.setEndObjWhere("");           // Filter Selection After expand
				// A limit of 0 puts no cap on the number of returned relationships. The expand
				// level alone bounds the traversal.
				expandParams.setLimit((short)0);
				expandParams.setCheckHidden(true);
				expandParams.setPreventDuplicates(true);
				expandParams.setSubstituteIndxName(true);
				expandParams.setDerivedTypes(true);        
				expandParams.setBusSelects(StringList.create(new String[]{"physicalid"}));
				expandParams.setRelSelects(StringList.create(new String[]{"to.physicalid", "to.relationship[VPLMrel/PLMConnection/V_Owner].to.type", "to.relationship[VPLMrel/PLMConnection/V_Owner].to.physicalid"}));
				expandParams.setPageSize(FsxConstantsCoverage._PAGE_SIZE_);
				expandParams.setFixedPoints(null);
				expandParams.setIsList(true);
				expandParams.setFilters(null);

				final ExpansionIterator aExpandIterator = boRoot.getExpansionIterator(contextChild, expandParams);
				try {
					// Loop pages in Expand Iterator
					while (aExpandIterator.hasNext()) {
						// Get next Page from Expand Iterator
						final RelationshipWithSelect expandObject = (RelationshipWithSelect)aExpandIterator.next();
						// Only BundleFastenerInstance relationships are kept. Their "to" side is
						// the bundle reference, and its owned connections are read through the
						// relationship selects.
						if (expandObject.getTypeName().equals("BundleFastenerInstance")) {
							String curBundleRefPID = expandObject.getSelectData("to.physicalid");
							Trace(3, "-----curBundleRefPID: "+curBundleRefPID);

							/* Associate the child to the parent only if an association CNX exists */
							StringList relPlmCnxTypesList = expandObject.getSelectDataList("to.relationship[VPLMrel/PLMConnection/V_Owner].to.type");
							Trace(3, "-----curBundleCnxTypes: "+relPlmCnxTypesList);
							StringList relPlmCnxTargetIDList = expandObject.getSelectDataList("to.relationship[VPLMrel/PLMConnection/V_Owner].to.physicalid");
							Trace(3, "-----curBundleCnxPIDs: "+relPlmCnxTargetIDList);
							final int nbOfResults = relPlmCnxTypesList.size();
							
							/* Only when the types and IDs lists are aligned */
							if ( relPlmCnxTargetIDList.size() == nbOfResults ) 
								for (int iCurCNX=0; iCurCNX < nbOfResults; iCurCNX++) {
									if (((String)relPlmCnxTypesList.get(iCurCNX)).equals("PLMFsx_CNX")) {
										Set<String> setOfBundleCNXs = mapBundleRef2CNX.get(curBundleRefPID);
										if (null == setOfBundleCNXs)
											setOfBundleCNXs = new HashSet<String>();

										setOfBundleCNXs.add((String)relPlmCnxTargetIDList.get(iCurCNX));
										
										/* Associate the child to the parent */
										mapBundleRef2CNX.put(curBundleRefPID, setOfBundleCNXs);
									}
								}
						}
					}
				} catch (MatrixException e) {
					throw new QueryException(e);
				} finally {
					// Close expand iterator: correct termination of expand processing in DB
					aExpandIterator.close(); 
				}
				timerGetExpand.complete();
			} catch (MatrixException e) {
				throw new QueryException(e);
			} finally {
				// Whether or not an exception occurs
				try {
					// If getFrameContext itself threw, contextChild is still null here and this
					// call throws a NullPointerException that hides the first error.
					contextChild.abort();
					contextChild.shutdown();
				} catch (MatrixException e) {
					throw new QueryException(e);
				}
			}

			/* Dump the assembly name */
			final StringList assemblyNameColumns = new StringList();
			assemblyNameColumns.addElement(FsxConstantsCoverage._ASSEMBLY_HEADER);
			assemblyNameColumns.addElement(" = ");
			assemblyNameColumns.addElement(rootPID);
			final StringList nameSelectable = new StringList();
			nameSelectable.addElement("name");
			// The name is appended in parentheses only when it is not empty.
			final String rootName = boRoot.select(context, nameSelectable).getSelectData("name");
			if (!rootName.isEmpty()) {
				assemblyNameColumns.addElement(" (");
				assemblyNameColumns.addElement(rootName);
				assemblyNameColumns.addElement(")");
			}
			Record assemblyRecord = new Record(assemblyNameColumns);
			_dumpMCXService.DumpAssemblyName(assemblyRecord);
	  }

	  Trace(2, "-----bundleRef2CNX.size(): "+mapBundleRef2CNX.size());
	  Trace(2, "-----bundleRef2CNX.toString(): "+mapBundleRef2CNX.toString());
	  
		final StringList outputCSVHeader_BundleFastener = new StringList();
		// The header order must match the append order in the report rows: bundle, cloned CNX, its
		// stacking, source CNX, its stacking, then type, status and information.
		outputCSVHeader_BundleFastener.add(FsxConstantsCoverage._Header_Key_BundleFastener+"physicalid");
		if (!FsxConstantsCoverage._BundleSpecDumpExtraAttrs.isEmpty())
			for (String cur_BundleSpecDumpExtraAttrs_Attr : FsxConstantsCoverage._BundleSpecDumpExtraAttrs)
				outputCSVHeader_BundleFastener.add(FsxConstantsCoverage._Header_Key_BundleFastener+cur_BundleSpecDumpExtraAttrs_Attr);
		final StringList outputCSVHeader_Output_FastenerSpec = new StringList();
		outputCSVHeader_Output_FastenerSpec.add(FsxConstantsCoverage._Header_Key_MissingCnx+"physicalid");
		if (!FsxConstantsCoverage._ConnectionSpecDumpExtraAttrs.isEmpty())
			for (String curConnectionDumpExtraAttrs_Attr : FsxConstantsCoverage._ConnectionSpecDumpExtraAttrs)
				outputCSVHeader_Output_FastenerSpec.add(FsxConstantsCoverage._Header_Key_MissingCnx+curConnectionDumpExtraAttrs_Attr);
		outputCSVHeader_Output_FastenerSpec.add(FsxConstantsCoverage._Header_Key_MissingStk+"physicalid");
		if (!FsxConstantsCoverage._StackingSpecDumpExtraAttrs.isEmpty())
			for (String cur_StackingSpecDumpExtraAttrs_Attr : FsxConstantsCoverage._StackingSpecDumpExtraAttrs)
				outputCSVHeader_Output_FastenerSpec.add(FsxConstantsCoverage._Header_Key_MissingStk+cur_StackingSpecDumpExtraAttrs_Attr);
		outputCSVHeader_Output_FastenerSpec.add(FsxConstantsCoverage._Header_Key_FromCnx+"physicalid");
		if (!FsxConstantsCoverage._ConnectionSpecDumpExtraAttrs.isEmpty())
			for (String curConnectionDumpExtraAttrs_Attr : FsxConstantsCoverage._ConnectionSpecDumpExtraAttrs)
				outputCSVHeader_Output_FastenerSpec.add(FsxConstantsCoverage._Header_Key_FromCnx+curConnectionDumpExtraAttrs_Attr);
		outputCSVHeader_Output_FastenerSpec.add(FsxConstantsCoverage._Header_Key_FromStk+"physicalid");
		if (!FsxConstantsCoverage._StackingSpecDumpExtraAttrs.isEmpty())
			for (String cur_StackingSpecDumpExtraAttrs_Attr : FsxConstantsCoverage._StackingSpecDumpExtraAttrs)
				outputCSVHeader_Output_FastenerSpec.add(FsxConstantsCoverage._Header_Key_FromStk+cur_StackingSpecDumpExtraAttrs_Attr);
		outputCSVHeader_Output_FastenerSpec.add(FsxConstantsCoverage._Type_);
		final StringList outputCSVHeader_Output_Commun = new StringList();
		outputCSVHeader_Output_Commun.add(FsxConstantsCoverage._Status_);
		outputCSVHeader_Output_Commun.add(FsxConstantsCoverage._Information_);
		
		final StringList outputCSVHeader = new StringList();
		outputCSVHeader.addAll(outputCSVHeader_BundleFastener);
		outputCSVHeader.addAll(outputCSVHeader_Output_FastenerSpec);
		outputCSVHeader.addAll(outputCSVHeader_Output_Commun);
		_outputHeader = new Record(outputCSVHeader);
		
		Records outputRecords = new Records ();
		outputRecords.setHeader(_outputHeader);
		_dumpMCXService.DumpHeader (outputRecords);
		
		
		// The chunk size is checked only after the expand and the header dump. A value below 1
		// aborts the run with exit status 1.
		if (1 > FsxConstantsCoverage._CHUNK_SIZE_)
			throw new Exception ("ChunkSize cannot be less than 1");

		int iCurPageNumber=1;
		Map<String, Set<String>> splittedMapBundleRef2CNX = new HashMap<String, Set<String>>();
		// Bundles are grouped into batches of _CHUNK_SIZE_. Each batch runs on its own with
		// separate queries and its own clone transaction, which keeps memory bounded. For example,
		// 250 bundles with a chunk size of 100 give pages of 100, 100 and 50.
		for (String curBundleRef : mapBundleRef2CNX.keySet()) {
			splittedMapBundleRef2CNX.put(curBundleRef, mapBundleRef2CNX.get(curBundleRef));
			
			if (splittedMapBundleRef2CNX.size() == FsxConstantsCoverage._CHUNK_SIZE_) {
				Trace(0, "-----PAGE "+iCurPageNumber+" - START-----");
				ExecuteBatch(context, splittedMapBundleRef2CNX);

				Trace(0, "-----PAGE "+iCurPageNumber+" - END  -----");
				splittedMapBundleRef2CNX.clear();
				iCurPageNumber++;
			}
		}
		// The remainder is flushed as a final, shorter page.
		if ( 0 < splittedMapBundleRef2CNX.size() ) {
			Trace(0, "-----PAGE "+iCurPageNumber+" - START-----");
			ExecuteBatch(context, splittedMapBundleRef2CNX);

			Trace(0, "-----PAGE "+iCurPageNumber+" - END  -----");
		}

		Trace(0, " Total number of fastener bundles checked: "+_nbTotal_BundleRef_Checked);
		Trace(0, " Total number of fastener bundles with missing connections: "+_nbTotal_BundleRef_WithMissingCnx);
		Trace(0, " Total number of fastener bundle connections missing: "+_nbTotal_CNXs_Missing);
		Trace(0, " Total number of fastener bundle connections created: "+_nbTotal_CNXs_Created);
		Trace(1 , " Total number of PLMFsx_CNX cloned: "+_nbTotal_CNXs_Cloned);
		Trace(1 , " Total number of SR rerouted: "+_nbTotal_SRs_Rerouted);
	    
	    
		/**
		 * The transaction is aborted.
		 */
		context.abort();
			
		/**
		 * Close the output file
		 */
		_dumpMCXService.close ();
		
		
		long endJPOTime =  System.currentTimeMillis();
		
		/**
		 * Output the execution time
		 */
		outputTime (startJPOTime, endJPOTime, " To execute the program. \nProgram terminated correctly. ");
	}
    catch(Exception e) {
      e.printStackTrace();
			if (null != _dumpMCXService)
				_dumpMCXService.close ();
			if ( context.isTransactionActive() )
				context.abort();
			return 1;
    }
		/**
		 * ends the companion process correctly
		 */
		return 0;
	}


  /**
   * Recursively builds all the physical paths instantiating a logical path.
   * Each physical instance must be aggregated under the reference instantiated by the previous instance of the path.
  	* @param logicalPath: List<String>    (input)  logical path (logical IDs) to be instantiated
  	* @param iIndexInPath: int             (input)  index of the path element being explored
  	* @param currentWalkThrough: List<String> (input)  physical path built so far
  	* @param mapLogicalIDsToPhysicalIDs: Map<String, Set<String>>    (input)  map logical ID/physical IDs
  	* @param mapInst2Ref: Map<String, String>     (input)  map instance/instantiated reference
  	* @param mapInst2ParentRef: Map<String, String>     (input)  map instance/parent reference
  	* @param setPhysicalPaths: Set<List<String>>     (input/output)  set of all complete physical paths
  	*/
  private static void buildPhysicalPathsFromLogicalPath (List<String> logicalPath, int iIndexInPath, List<String> currentWalkThrough, Map<String, Set<String>> mapLogicalIDsToPhysicalIDs, Map<String, String> mapInst2Ref, Map<String, String> mapInst2ParentRef, Set<List<String>> setPhysicalPaths) throws Exception
	{
		// Recursion depth equals the path length. Each step adds one instance whose parent
		// reference equals the reference instantiated by the previous instance, so only chains
		// that really exist in the assembly are produced.
		if (iIndexInPath < logicalPath.size()) {
			final String curComponentInPath = logicalPath.get(iIndexInPath);
			final Set<String> setPhysicalIDs = mapLogicalIDsToPhysicalIDs.get(curComponentInPath);
			// A logical ID with no physical instances gives a null set and the loop throws.
			// Callers only pass logical IDs that were already resolved.
			for (String curPhysicalID : setPhysicalIDs) {
				boolean bIsThisOneOK = true;
				
				/* At the start of the walk through, all possible objects are accepted */
				if ( !currentWalkThrough.isEmpty() ) {
					bIsThisOneOK = false;
					final int nbOfReferencesInWalkThrough = currentWalkThrough.size();
					if (0 < nbOfReferencesInWalkThrough) {
						final String lastWalkThroughInstance = currentWalkThrough.get(nbOfReferencesInWalkThrough-1);
						final String lastWalkThroughParentRef = mapInst2Ref.get(lastWalkThroughInstance);
						final String curInstanceParentRef = mapInst2ParentRef.get(curPhysicalID);

						// An instance missing from mapInst2ParentRef gives a null here and throws.
						if ( curInstanceParentRef.equals(lastWalkThroughParentRef) )
							bIsThisOneOK = true;
					}
				}

				if ( bIsThisOneOK ) {
					// The walk is copied instead of extended in place, so sibling branches do not
					// share their partial paths.
					final ArrayList<String> additionalWalkThrough = new ArrayList<String>(currentWalkThrough);
					additionalWalkThrough.add(curPhysicalID);
					buildPhysicalPathsFromLogicalPath (logicalPath, iIndexInPath+1, additionalWalkThrough, mapLogicalIDsToPhysicalIDs, mapInst2Ref, mapInst2ParentRef, setPhysicalPaths);
				}
			}
		}
		else {
			// A complete path is added only when every position found a chained instance. A dead
			// end adds nothing.
			setPhysicalPaths.add(currentWalkThrough);
		}
	}


  /**
   * This building method goes deep into the logical paths of a stacking to provide
   * all the combinations of associated physical paths.
   * @param setLogicalPaths       : List (input)  logical paths of the stacking
   * @param iIndexInStacking      : int (input)  index of the path to be treated
   * @param currentWalkThrough: Set (input) physical stacking built so far
   * @param mapLogicalPath2PhysicalPaths : Map (input) physical paths corresponding to each logical path
   * @param setPhysicalStackings : Set (input/output) set of all complete physical stackings
   */
  private static void buildPhysicalStackingsFromLogicalStacking (List<List<String>> setLogicalPaths, int iIndexInStacking, Set<List<String>> currentWalkThrough, Map<List<String>, Set<List<String>>> mapLogicalPath2PhysicalPaths, Set<Set<List<String>>> setPhysicalStackings) throws Exception
	{
		// Every combination of one physical path per logical path is produced. For example,
		// logical paths with 2 and 3 physical paths give 2×3 = 6 stackings.
		if (iIndexInStacking < setLogicalPaths.size()) {
			final List<String> curLogicalPath= setLogicalPaths.get(iIndexInStacking);
			final Set<List<String>> setPhysicalPaths = mapLogicalPath2PhysicalPaths.get(curLogicalPath);
			for (List<String> curPhysicalPath : setPhysicalPaths) {
				/* First create a new stacking with the same elements of the current
				 * stacking, then add the evaluated path and send the new stacking on the
				 * comparison chain
				 */
				
				final Set<List<String>> additionalWalkThrough = new HashSet<List<String>>(currentWalkThrough);
				additionalWalkThrough.add(curPhysicalPath);
				buildPhysicalStackingsFromLogicalStacking (setLogicalPaths, iIndexInStacking+1, additionalWalkThrough, mapLogicalPath2PhysicalPaths, setPhysicalStackings);
			}
		} else
			/* At the end of the stacking */
			setPhysicalStackings.add(currentWalkThrough);
	}
	
  /**
   * Evaluates one set of fastener bundle references and their CNX
   * @param context
   * @param mapBundleRef2CNX : Map<String, Set<String>>: (input) Map between fastener bundle references and the associated connections
   */
	private static void ExecuteBatch (final Context context, final Map<String, Set<String>> mapBundleRef2CNX) throws Exception {
		int nbBundleRefWithMissingCnx = 0;
		int nbCnxMissing = 0;
		int nbCnxCreated = 0;
		int nbCnxCloned = 0;
		int nbSrRerouted = 0;
		String strLastError = "";

		Map<String, String> mapPhysicalIDToLogicalID = new HashMap<String, String>();
		Map<Set<List<String>>, Set<List<String>>> mapPhysicalStacking2LogicalStacking = new HashMap<Set<List<String>>, Set<List<String>>> ();
		Map<Set<List<String>>, Set<Set<List<String>>>> mapLogicalStacking2PhysicalStackings = new HashMap<Set<List<String>>, Set<Set<List<String>>>> ();
		Map<String, PLMID> mapPartSplitPIDToPLMIDs = new HashMap<String, PLMID>();
		Map<String, Set<List<String>>> mapCNX2PhysicalStackedIDs = new HashMap<String, Set<List<String>>> ();
		Map<String, Set<Set<List<String>>>> mapBundleRef2MissingStackings = new HashMap<String, Set<Set<List<String>>>>();
		Map<String, String> mapCNX2BundleRef = new HashMap<String, String> ();
		Records outputRecords = new Records ();
		// Every batch starts its record list with the header. How DumpAllMCXsInfo handles that
		// header on each call is up to the dump service.
		outputRecords.appendRecord(_outputHeader);
		// The header size sets the width of every record, so the header columns built in mxMain
		// must stay in step with the append order in the report step.
		final int nbOutputColumns = _outputHeader.getSize();
		Map<String, List<String>> mapCnxTreated2OutputInfos = new HashMap<String, List<String>>();
		Set<String> setOfTreatedCNXs = new HashSet<String>();
		Set<String> setOfPartsSplitID = new HashSet<String>();
		Map<String, Set<Set<List<String>>>> mapBundleRef2ExistingMajorStackings = new HashMap<String, Set<Set<List<String>>>> ();
		Map<String, Set<Set<List<String>>>> mapBundleRef2CNXStackings = new HashMap<String, Set<Set<List<String>>>> ();
		Set<String> setOfLogicalID = new HashSet<String> ();
		Map<String, String> mapCNX2Error = new HashMap<String, String> ();
		Map<String, Set<Set<List<String>>>> mapBundleRef2MissingStackingsToBeOfficialized = new HashMap<String, Set<Set<List<String>>>>();
		Set<Set<List<String>>> setOfmissingStackings = new HashSet<Set<List<String>>>();
		
		final Map<String, String> mapInst2Ref = new HashMap<String, String>();
		final Map<String, String> mapInst2ParentRef = new HashMap<String, String>();
		Trace(3, "-----iMapBundleRef2CNX.size(): "+mapBundleRef2CNX.size());
		Trace(3, "-----iMapBundleRef2CNX.toString(): "+mapBundleRef2CNX.toString());

		// The local ID maps are rebuilt for each batch, so a batch sees only its own bundles' CNXs
		// and instances.
		for (final String curBundleRef : mapBundleRef2CNX.keySet()) {
			final Set<String> setExistingCNX = mapBundleRef2CNX.get(curBundleRef);
			if ( 0 < setExistingCNX.size() ) {			  
				final Map<String, List<LightSR>> bundleCNX2LightSRs = new HashMap<String, List<LightSR>>();
				final String[] curSetOfCNX = new String[setExistingCNX.size()];
				setExistingCNX.toArray(curSetOfCNX);
				// Each bundle's CNX set is passed at once, and the SRs come back keyed by CNX ID.
				// A CNX that is missing from the result is skipped without a trace.
				LightSR.getLightSRsFromOwnerIds (context, curSetOfCNX, /*out*/bundleCNX2LightSRs);
				Trace(3, "-----bundleCNX2LightSRs.size(): "+bundleCNX2LightSRs.size());
				Trace(3, "-----bundleCNX2LightSRs.toString(): "+bundleCNX2LightSRs.toString());
				
				if ( 0 < bundleCNX2LightSRs.size() ) {
					for (String curCNX : bundleCNX2LightSRs.keySet()) {
						/**
						 * Retrieving SRs from the corresponding object
						 */
						List<LightSR> curSetOfSRs = bundleCNX2LightSRs.get(curCNX);
						
						if ( curSetOfSRs != null ) {
							String strCNXIgnoreReason = "";
							final Set<List<String>> curCNXPhysicalStacking = new HashSet<List<String>>();
							final Set<List<String>> curCNXMajorStacking = new HashSet<List<String>>();
							
							/**
							 * For each SR, check the linked parts
							 */
							for (LightSR curSR : curSetOfSRs) {
								final String[] curArrayPhysicalIDs = curSR._TargetPhyIds;
								// Only SRs with role "467" are treated as stacking paths. Their
								// physical, logical and major target IDs are collected together,
								// so each path keeps its three forms in the same order.
								if ( curSR._role.equals("467") ) {
									curCNXPhysicalStacking.add(Arrays.asList(curArrayPhysicalIDs));
									setOfLogicalID.addAll(Arrays.asList(curSR._TargetLoIds));
									curCNXMajorStacking.add(Arrays.asList(curSR._TargetMajIds));
								}
							} 
							// A CNX with no stacking SR is left out of every later map. It can
							// therefore never be chosen as a clone source, even though it is still
							// listed for its bundle in mapBundleRef2CNX.
							if (curCNXPhysicalStacking.isEmpty())
								strCNXIgnoreReason = "No Stacking";

							if ( strCNXIgnoreReason.isEmpty() ) {
								mapCNX2BundleRef.put(curCNX, curBundleRef);
								Set<Set<List<String>>> curSetOfMajorStackings = mapBundleRef2ExistingMajorStackings.get(curBundleRef);
								if (null == curSetOfMajorStackings)
									curSetOfMajorStackings = new HashSet<Set<List<String>>>();

								curSetOfMajorStackings.add(curCNXMajorStacking);
								
								mapBundleRef2ExistingMajorStackings.put(curBundleRef, curSetOfMajorStackings);

								Set<Set<List<String>>> curbundleRef2CNXPhyStackings = mapBundleRef2CNXStackings.get(curBundleRef);
								if (null == curbundleRef2CNXPhyStackings)
									curbundleRef2CNXPhyStackings = new HashSet<Set<List<String>>>();

								curbundleRef2CNXPhyStackings.add(curCNXPhysicalStacking);
								
								mapBundleRef2CNXStackings.put(curBundleRef, curbundleRef2CNXPhyStackings);
								mapCNX2PhysicalStackedIDs.put(curCNX, curCNXPhysicalStacking);
							}
							else {
								Trace(3, "-----Current CNX is ignored: "+strCNXIgnoreReason);
							}
						}
					}
				}
			}
			else {
				Trace(3, "-----No CNX found!");
			}
		}
		
		// The logical-to-physical resolution runs only when at least one stacking was found.
		// Otherwise the batch skips straight to the report with empty results.
		if ( ( 0 < mapBundleRef2CNXStackings.size() ) && ( !setOfLogicalID.isEmpty() ) ) {
			Set<Set<List<String>>> setOfLogicalStackings = new HashSet<Set<List<String>>>();
			
			/* Using logical IDs of collected relations from CNX, the physical IDs of the concerned objects are retrieved */
			final QueryInstancesFromLogicalIDs.Result resultMapLogical2Physical = new M1QueryFactory(context).queryInstancesFromLogicalIDs().from(setOfLogicalID).run();
			for (String curLogicalID : (Set<String>) resultMapLogical2Physical.mapLogicalIdToPhysicalIds.keySet())
				for (String curPhysicalID : (Set<String>) resultMapLogical2Physical.mapLogicalIdToPhysicalIds.get(curLogicalID))
					mapPhysicalIDToLogicalID.put(curPhysicalID, curLogicalID);

			Trace(2, "-----mapPhysicalIDToLogicalID.size(): "+mapPhysicalIDToLogicalID.size());
			Trace(2, "-----mapPhysicalIDToLogicalID.toString(): "+mapPhysicalIDToLogicalID.toString());
			
			/**
			 * Retrieve the reference and the parent reference of each instance
			 */
			final Set<String> setOfInstancePIDs = mapPhysicalIDToLogicalID.keySet();
			if ( !setOfInstancePIDs.isEmpty() ) {
				try {
					StringList outputSelectable = new StringList();
					outputSelectable.add("physicalid");
					outputSelectable.add("to.physicalid");
					outputSelectable.add("from.physicalid");
					
					// Instances are queried as relationships, so "to" is the instantiated
					// reference and "from" is the parent reference. The path walk below uses both
					// to chain instances together.
					final RelationshipQueryParams queryParams = RelationshipQueryParams.getParams().setIds(StringList.create(setOfInstancePIDs)).setSelectStatements(outputSelectable).setSubstitute(false);
					final Iterator<RelationshipWithSelect> queryResult = queryParams.exec(context).iterator();
					while (queryResult.hasNext()) {
						final RelationshipWithSelect result = queryResult.next();

						final String curInstPID = result.getSelectData("physicalid");
						Trace(5, "-----curInstPID: "+curInstPID);
						final String curRef = result.getSelectData("to.physicalid");
						final String curParentRef = result.getSelectData("from.physicalid");
						Trace(5, "-----curParentRefPID: "+curParentRef);
						mapInst2Ref.put(curInstPID, curRef);
						mapInst2ParentRef.put(curInstPID, curParentRef);
					}
				} catch (MatrixException e) {
					throw new QueryException(e);
				}
			}
			Trace(2, "-----mapInst2Ref.size(): "+mapInst2Ref.size());
			Trace(2, "-----mapInst2Ref.toString(): "+mapInst2Ref.toString());
			Trace(2, "-----mapInst2ParentRef.size(): "+mapInst2ParentRef.size());
			Trace(2, "-----mapInst2ParentRef.toString(): "+mapInst2ParentRef.toString());
			
			/**
			 * Treating the stacking by replacing physical IDs with logical IDs to be 
			 * compared to the logical path
			 */
			for (String curBundleRef : mapBundleRef2CNXStackings.keySet()) {
				final Set<Set<List<String>>> setPhysicalStackingsOfCurRef = mapBundleRef2CNXStackings.get(curBundleRef);
				if ( ( setPhysicalStackingsOfCurRef != null ) && ( !setPhysicalStackingsOfCurRef.isEmpty() ) )
					for (Set<List<String>> curPhysicalStackingFromCNX : setPhysicalStackingsOfCurRef) {
						final int iCurStackingSize = curPhysicalStackingFromCNX.size();
						if (0 < iCurStackingSize) {
							boolean bEveryPhysicalPathFound = true;
							String strFailurePhysicalPID = new String();
							final Set<List<String>> curSetLogicalStacking = new HashSet<List<String>>(iCurStackingSize);
							final Iterator<List<String>> iteratorOnPhyPaths = curPhysicalStackingFromCNX.iterator();
							/* Stop at the first physical ID without logical ID */
							while ( bEveryPhysicalPathFound && iteratorOnPhyPaths.hasNext() ) {
								final List<String> curPhysicalPath = iteratorOnPhyPaths.next();
								final int iCurPhysicalPathSize = curPhysicalPath.size();
								/* Check if no element in the path */
								if (0 < iCurPhysicalPathSize) {
									final List<String> curListLogicalIDs = new ArrayList<String>(iCurPhysicalPathSize);
									for (String curPhysicalID : curPhysicalPath) {
										final String strLogicalID = mapPhysicalIDToLogicalID.get(curPhysicalID);
										if (null == strLogicalID) {
											bEveryPhysicalPathFound = false;
											strFailurePhysicalPID = curPhysicalID;
											break;
										}
										curListLogicalIDs.add(strLogicalID);
									}
									
									/* If every elements of the physical list have been found */
									if ( bEveryPhysicalPathFound )
										curSetLogicalStacking.add(curListLogicalIDs);
								}
								else {
									Trace(2, " [DEBUG] Bundle Ref : "+curBundleRef);
									Trace(2, " [DEBUG] Stacking with path of size 0 found : "+curPhysicalStackingFromCNX.toString());
								}
							}
							if ( !bEveryPhysicalPathFound ) {
								Trace(2, " [DEBUG] Bundle Ref : "+curBundleRef);
								Trace(2, " [DEBUG] Bundle Stacking : "+curPhysicalStackingFromCNX.toString());
								Trace(2, " [DEBUG] Not existing Inst PID found : "+strFailurePhysicalPID);							
							}
							else {
								mapPhysicalStacking2LogicalStacking.put(curPhysicalStackingFromCNX, curSetLogicalStacking);							
								setOfLogicalStackings.add(curSetLogicalStacking);
							}
						}
					}
			}
			Trace(2, "-----mapPhysicalStacking2LogicalStacking.size(): "+mapPhysicalStacking2LogicalStacking.size());
			Trace(2, "-----mapPhysicalStacking2LogicalStacking.toString(): "+mapPhysicalStacking2LogicalStacking.toString());
			
			/**
			 * For each logical stacking, compute all the corresponding physical stackings
			 */
			final Map<List<String>, Set<List<String>>> mapLogicalPath2PhysicalPaths = new HashMap<List<String>, Set<List<String>>>();
			for (Set<List<String>> curSetOfLogicalPaths : setOfLogicalStackings) {
				/* Recover every possible physical paths from a logical path */
				for (List<String> curLogicalPath : curSetOfLogicalPaths) {
					// A logical path shared by several stackings is expanded only once, and the
					// result is cached in mapLogicalPath2PhysicalPaths.
					if (!mapLogicalPath2PhysicalPaths.containsKey(curLogicalPath)) {
						final Set<List<String>> setPhysicalPaths = new HashSet<List<String>>();
						final List<String> currentWalkThrough = new ArrayList<String>();
						final int iIndexInPath = 0;
						// Expansion can grow as a product. A three-level path with two instances
						// per level can yield up to 2×2×2 = 8 physical paths, and a stacking then
						// combines these per path.
						buildPhysicalPathsFromLogicalPath (curLogicalPath, iIndexInPath, currentWalkThrough, resultMapLogical2Physical.mapLogicalIdToPhysicalIds, mapInst2Ref, mapInst2ParentRef, setPhysicalPaths);
						mapLogicalPath2PhysicalPaths.put(curLogicalPath, setPhysicalPaths);
					}
				}

				final int iIndexInStacking = 0;
				final List<List<String>> curListOfLogicalPath = new ArrayList<List<String>>(curSetOfLogicalPaths);
				final Set<List<String>> currentWalkThrough = new HashSet<List<String>>();
				final Set<Set<List<String>>> setPhysicalStackings = new HashSet<Set<List<String>>> ();
				buildPhysicalStackingsFromLogicalStacking (curListOfLogicalPath, iIndexInStacking, currentWalkThrough, mapLogicalPath2PhysicalPaths, setPhysicalStackings);
				mapLogicalStacking2PhysicalStackings.put(curSetOfLogicalPaths, setPhysicalStackings);
			}

			Trace(2, "-----mapLogicalPath2PhysicalPaths.size(): "+mapLogicalPath2PhysicalPaths.size());
			Trace(2, "-----mapLogicalPath2PhysicalPaths.toString(): "+mapLogicalPath2PhysicalPaths.toString());
			Trace(2, "-----mapLogicalStacking2PhysicalStackings.size(): "+mapLogicalStacking2PhysicalStackings.size());
			Trace(2, "-----mapLogicalStacking2PhysicalStackings.toString(): "+mapLogicalStacking2PhysicalStackings.toString());
		}
		
		if ( 0 < mapBundleRef2CNXStackings.size() )
			for (String curBundleRef : mapBundleRef2CNXStackings.keySet()) {
				/* Sets corresponding to missing stackings to be checked */
				final Set<Set<List<String>>> setOfMissingStackings = new HashSet<Set<List<String>>> ();

				final Set<Set<List<String>>> curbundleRef2CNXStackings = mapBundleRef2CNXStackings.get(curBundleRef);
				for (Set<List<String>> curCnxPhysicalStacking : curbundleRef2CNXStackings) {
					final Set<List<String>> curLogicalStacking = mapPhysicalStacking2LogicalStacking.get(curCnxPhysicalStacking);
					if ( curLogicalStacking != null ) {
						/* Reminder on meaning of var 
						 * curbundleRef: bundle in processing
						 * curCnxPhysicalStacking: stacking of the CNX in processing
						 * curLogicalStacking: logical stacking of the CNX
						 */
						
						String strCurContext = new String();
						final Set<String> setOfPossibleContext = new HashSet<String>();
						for (List<String> curCNXPath : curCnxPhysicalStacking) {
							if (0 < curCNXPath.size()) {
								// The parent reference of the first instance in each path is taken
								// as the context of the stacking. A stacking whose paths start
								// under different parents, or under none, has no single context.
								final String curPhysicalID = curCNXPath.get(0);
								setOfPossibleContext.add(mapInst2ParentRef.get(curPhysicalID));
							}
						}
						final int nbOfContext = setOfPossibleContext.size();
						if ( 1 == nbOfContext ) {
							strCurContext = setOfPossibleContext.iterator().next();
						}
						else if ( 0 == nbOfContext ) {
							Trace(2, " [DEBUG] Bundle Ref : "+curBundleRef);
							Trace(2, " [DEBUG] Unable to retrieve context for Stacking : "+curCnxPhysicalStacking.toString());
						}
						else {
							Trace(2, " [DEBUG] Bundle Ref : "+curBundleRef);
							Trace(2, " [DEBUG] More than one context found for Stacking : "+curCnxPhysicalStacking.toString());
							Trace(2, " [DEBUG] Contexts found : "+setOfPossibleContext.toString());
						}
						
						// strCurContext is never null here, so the block always runs. With zero or
						// several contexts it stays empty, and the check below then rejects every
						// candidate whose first parent is not empty.
						if ( null != strCurContext ) {
							/* for each stacking, check if physical instantiation of the stacking from CNX path match a the logical path,
							 * then select the corresponding physical stacking
							 */
							for (Set<List<String>> curPopulationCNXStacking : mapLogicalStacking2PhysicalStackings.get(curLogicalStacking)) {
								boolean bIsValid = true;
								/* Checking the validity of the stacking:
								 * only the stacking found in the local context are candidates
								 */
								for (List<String> curPopulationPath : curPopulationCNXStacking) {
									final int iCurPopulationPathSize = curPopulationPath.size();
									/* Check if no element in the path */
									if (0 < iCurPopulationPathSize) {
										final String curFirstPhysicalID = curPopulationPath.get(0);
										final String curFirstParentRef = mapInst2ParentRef.get(curFirstPhysicalID);
										// An instance missing from mapInst2ParentRef gives a null
										// here and makes equalsIgnoreCase throw.
										if ( !curFirstParentRef.equalsIgnoreCase(strCurContext) ) {
											bIsValid = false;
											break;
										}
									}
								}
								if ( bIsValid )
									setOfMissingStackings.add(curPopulationCNXStacking);
							}
						}
					}
				}
				// Stackings that an existing CNX already covers are removed. What remains for this
				// bundle are the candidate instantiations that have no connection yet.
				setOfMissingStackings.removeAll(curbundleRef2CNXStackings);
				// The union of missing stackings from all bundles is kept so that the majorid
				// query is made only once.
				setOfmissingStackings.addAll(setOfMissingStackings);
				if ( 0 < setOfMissingStackings.size() )
					mapBundleRef2MissingStackingsToBeOfficialized.put(curBundleRef, setOfMissingStackings);
			}
		
		Trace(5, "-----bundleRef2MissingStackingsToCheck.size(): "+mapBundleRef2MissingStackingsToBeOfficialized.size());
		Trace(5, "-----bundleRef2MissingStackingsToCheck.toString(): "+mapBundleRef2MissingStackingsToBeOfficialized.toString());
		
		Trace(5, "-----bundleRef2ExistingMajorStackings.size(): "+mapBundleRef2ExistingMajorStackings.size());
		Trace(5, "-----bundleRef2ExistingMajorStackings.toString(): "+mapBundleRef2ExistingMajorStackings.toString());
		
		Trace(2, "-----allMissingStackings.size(): "+setOfmissingStackings.size());
		Trace(2, "-----allMissingStackings.toString(): "+setOfmissingStackings.toString());
		
		/**
		 * Major stackings of all missing stacking are recovered thanks to their physical stacking
		 * Retrieve all the elements part of the missing stacking from all the missing stacking to be replaced with their major by the query
		 */
		if ( !mapBundleRef2MissingStackingsToBeOfficialized.isEmpty() ) {
			final Map<Set<List<String>>, Set<List<String>>> mapPhysicalStacking2MajorStackings = new HashMap<Set<List<String>>, Set<List<String>>> ();
			final Set<String> setOfAllPhysicalIDs = new HashSet<String>();
			for (Set<List<String>> curMissingStacking : setOfmissingStackings)
				for (List<String> curPath : curMissingStacking)
					setOfAllPhysicalIDs.addAll(curPath);
			
			final Map<String, String> mapPhysicalID2MajorID = new HashMap<String, String>();
			if (0 < setOfAllPhysicalIDs.size()) {
				final List<String> listOfAttributesToGet = new ArrayList<String>();
				listOfAttributesToGet.add("majorid");
				// Major IDs let two stackings made of different physical instances be compared as
				// the same coverage. Instances that return no majorid map to null inside the major
				// paths.
				List<QueryAttributes.Result> queryResultOfPhysicalMajor = new M1QueryFactory(context).QueryAttributes(listOfAttributesToGet).fromRelations(setOfAllPhysicalIDs).run();
				for (QueryAttributes.Result oneResult : queryResultOfPhysicalMajor) {
					final String strMajorID = (String) oneResult.attributes.get("majorid");
					mapPhysicalID2MajorID.put(oneResult.physicalid, strMajorID);
				}
			}

			for (Set<List<String>> curPhysicalStacking : setOfmissingStackings) {
				final Set<List<String>> curMajorStacking = new HashSet<List<String>>();

				for (List<String> curPhysicalPath : curPhysicalStacking) {
					final List<String> curPath = new ArrayList<String>();
					for (String curPhysicalID : curPhysicalPath)
						curPath.add(mapPhysicalID2MajorID.get(curPhysicalID));
					if ( 0 < curPath.size() )
						curMajorStacking.add(curPath);
				}
				if ( ! curMajorStacking.isEmpty() )
					mapPhysicalStacking2MajorStackings.put(curPhysicalStacking, curMajorStacking);
			}
			
			Trace(5, "-----mapPhysicalStacking2MajorStacking.size(): "+mapPhysicalStacking2MajorStackings.size());
			Trace(5, "-----mapPhysicalStacking2MajorStacking.toString(): "+mapPhysicalStacking2MajorStackings.toString());

			/**
			 * Major stackings are now available to detect alternate solution of the same domain coverage
			 */
			for (String curBundleRef : mapBundleRef2MissingStackingsToBeOfficialized.keySet()) {
				final Set<Set<List<String>>> setOfMissingStackingsToOfficialize = new HashSet<Set<List<String>>> ();

				final Set<Set<List<String>>> curbundleRef2ValidatedMissingStackings = mapBundleRef2MissingStackingsToBeOfficialized.get(curBundleRef);
				final Set<Set<List<String>>> curbundleRef2ExistingMajorStackings = mapBundleRef2ExistingMajorStackings.get(curBundleRef);
				for (Set<List<String>> curMissingStacking : curbundleRef2ValidatedMissingStackings) {
					final Set<List<String>> curMissingMajorStacking = mapPhysicalStacking2MajorStackings.get(curMissingStacking);

					// A missing stacking is kept only when its major form is not yet covered.
					// Adding it to the existing set right away means a second missing stacking
					// with the same major form is dropped, so each major coverage is proposed once
					// per bundle.
					if ( !curbundleRef2ExistingMajorStackings.contains(mapPhysicalStacking2MajorStackings.get(curMissingStacking)) ) {
						setOfMissingStackingsToOfficialize.add(curMissingStacking);
						// This adds to the set that is stored in mapBundleRef2ExistingMajorStackings, so that
						// map grows as a side effect.
						curbundleRef2ExistingMajorStackings.add(curMissingMajorStacking);
					}
				}
				mapBundleRef2MissingStackings.put(curBundleRef, setOfMissingStackingsToOfficialize);
			}
		}
		
		Trace(2, "-----bundleRef2MissingStackings.size(): "+mapBundleRef2MissingStackings.size());
		Trace(2, "-----bundleRef2MissingStackings.toString(): "+mapBundleRef2MissingStackings.toString());
		
		/**
		 * Next step consists in the validation of each stacking according to the effectivity they carry via the CNX representing only instances of fastener bundle
		 */
		/* Sets corresponding to missing stackings to be checked */
		if ( 0 < mapBundleRef2MissingStackings.size() ) {
			final Set<Set<List<String>>> setOfInvalidStackings = new HashSet<Set<List<String>>> ();

			final List<CfgOccurrencesIntersectionValidityReport> allValidityReports = new ArrayList<CfgOccurrencesIntersectionValidityReport>(mapBundleRef2MissingStackings.size());
			for (String curBundleRef : mapBundleRef2MissingStackings.keySet()) {
				final Set<Set<List<String>>> setOfMissingStackings = mapBundleRef2MissingStackings.get(curBundleRef);
				
				if (0 < setOfMissingStackings.size()) {
					Trace(4, "-----curBundleRef: "+curBundleRef);
					Trace(4, "-----setOfMissingStackingsToValidate.size(): "+setOfMissingStackings.size());
					Trace(4, "-----setOfMissingStackingsToValidate.toString(): "+setOfMissingStackings.toString());
					
					/* For evaluation of the validity of the new stacking, the effectivity
					 * interval of each path of a stacking have to be evaluated.
					 * All stacking are passed to the API and they all have to be evaluated
					 * to be able to compare and factorize all their effectivity intervals
					 */
					for (final Set<List<String>> curMissingStacking : setOfMissingStackings) {
						/* For each stacking a report is build. Just before it is added to the list of reports */
						final CfgOccurrencesIntersectionValidityReport curReport = new CfgOccurrencesIntersectionValidityReport();
						/* The identifier stores all the path informations of the current
						 * stacking to allows to redo paths from the intersection result */
						String strReportIdentifier = new String();						
						
						for (List<String> curPathInMissingStacking : curMissingStacking) {
							if( !strReportIdentifier.isEmpty() )
								strReportIdentifier = strReportIdentifier+";";
							String strCurPath = new String();
							
							for (String curPhysicalID : curPathInMissingStacking) {
								if (!strCurPath.isEmpty())
									strCurPath = strCurPath+",";
								strCurPath = strCurPath+curPhysicalID;
							}
							strReportIdentifier = strReportIdentifier+strCurPath;
							
							String [] array = new String[curPathInMissingStacking.size()];
							curPathInMissingStacking.toArray(array);
							curReport.addPath(array);
							Trace(5, "-----curMissingStacking.toString(): "+curMissingStacking.toString());
							Trace(5, "-----curPathInMissingStacking.toString(): "+curPathInMissingStacking.toString());
						}
						curReport.set_identifier(strReportIdentifier);
						allValidityReports.add(curReport);
					}
				}
			}
			
			if (0 < allValidityReports.size()) {
				final CfgViewsToCompute evalMode = CfgViewsToCompute.CfgCurrentView;
				/**
				 * Send the list to the effectivity API
				 * Collect results to check the validity of the stacking for all missing paths
				 */
				// The intersections are always computed on the current view. _EFF_VIEW_MODE_ only
				// selects which view's status is read from each report.
				final List<CfgOccurrencesIntersectionValidityReport> allValidityReportsOut = new ConfigurationNavFactory().getConfigEffectivitiesIntersectionsServices().computeIntersectionsValidities(context, allValidityReports,  evalMode, false);

				ExpressionView eStatusView = ExpressionView.CFG_EXPRVIEW_CURRENT;
				if (FsxConstantsCoverage._EFF_VIEW_MODE_.equalsIgnoreCase("Source"))
					eStatusView = ConfigurationConstants.ExpressionView.CFG_EXPRVIEW_SOURCE;
				else if (FsxConstantsCoverage._EFF_VIEW_MODE_.equalsIgnoreCase("Current"))
					eStatusView = ConfigurationConstants.ExpressionView.CFG_EXPRVIEW_CURRENT;
				else if (FsxConstantsCoverage._EFF_VIEW_MODE_.equalsIgnoreCase("Projected"))
					eStatusView = ConfigurationConstants.ExpressionView.CFG_EXPRVIEW_PROJECTED;
				else
					strLastError = "Invalid view mode: '"+FsxConstantsCoverage._EFF_VIEW_MODE_+"'";

				if ( strLastError.isEmpty() ) {
					/**
					 * Check results
					 */
					for (CfgOccurrencesIntersectionValidityReport oneValidityReport : allValidityReportsOut) {
						boolean curStackingIsValid = false;
	
						CfgEffectivityIntersectionCalculusResult curResultStatus = oneValidityReport.get_calculusResult();
						Trace(5, "-----curResultStatus.toString(): "+curResultStatus.toString());
						// A stacking is valid only if the calculus succeeded in one of the three
						// accepted ways and the status for the chosen view is Valid. Any other
						// result marks it invalid.
						if ( (curResultStatus == CfgEffectivityIntersectionCalculusResult.Succeeded) ||
							(curResultStatus == CfgEffectivityIntersectionCalculusResult.SucceededMultiModel) ||
							(curResultStatus == CfgEffectivityIntersectionCalculusResult.SucceededWithUnreachableInstances)) {
							EffectivityPathInformation.CfgEffectivityValidity validityStatus = oneValidityReport.get_statusMultiModelEff(eStatusView);
							Trace(5, "-----validityStatus.toString(): "+validityStatus.toString());
							if ( validityStatus == CfgEffectivityValidity.Valid )
								curStackingIsValid = true;
						}
						if ( !curStackingIsValid ) {
							final Set<List<String>> setOfPathsInStacking = new HashSet<List<String>>();
							final String [] tabOfStackings = oneValidityReport.get_identifier().split(";");
							Trace(5, "-----tabOfStackings.length: "+tabOfStackings.length);
							for (String curStacking : tabOfStackings) {
								Trace(5, "-----curStacking: "+curStacking);
								// The rebuilt set has to equal the original stacking for removeAll
								// to work. This holds because both use java.util.List equality on
								// the same IDs in the same order.
								setOfPathsInStacking.add(Arrays.asList(curStacking.split(",")));
							}
							setOfInvalidStackings.add(setOfPathsInStacking);
						}
					}
				}
				else {
					output(" Check effectivities intersections failed! ("+strLastError+")");
					strLastError = "";
					for (Set<Set<List<String>>> curSetOfMissingStackings : mapBundleRef2MissingStackings.values())
						setOfInvalidStackings.addAll(curSetOfMissingStackings);
				}
			}
			Trace(2, "-----setOfInvalidStackings.size(): "+setOfInvalidStackings.size());
			Trace(2, "-----setOfInvalidStackings.toString(): "+setOfInvalidStackings.toString());
			
			/**
			 * List of invalid stacking out
			 */
			if ( 0 < setOfInvalidStackings.size() )
				for (String curBundleRef : mapBundleRef2MissingStackings.keySet()) {
					/* Sets corresponding to missing stackings to be checked */
					final Set<Set<List<String>>> setOfMissingStackings = mapBundleRef2MissingStackings.get(curBundleRef);
					// Invalid stackings are removed from every bundle's set, since the same
					// stacking set could in principle be listed under more than one bundle.
					setOfMissingStackings.removeAll(setOfInvalidStackings);
					mapBundleRef2MissingStackings.put(curBundleRef, setOfMissingStackings);
				}
		}
		
		/**
		 * For all not existing stacking, clone as much time as there are stackings
		 */
		if ( 0 < mapBundleRef2MissingStackings.size() ) {
			/* Query the ID/majorID from the PLMID of all the part elements of interest: for connections and for suggested stackings */
			final Set<String> setOfPhysicalIDsToQuery = new HashSet<String>();
			// Instances of all existing CNX stackings, not only of the chosen sources, are
			// resolved into PLMIDs, because the source CNX is chosen later inside the clone loop.
			for (String curCnxToOfficialize : mapCNX2PhysicalStackedIDs.keySet())
				for (List<String> curPath : mapCNX2PhysicalStackedIDs.get(curCnxToOfficialize))
					setOfPhysicalIDsToQuery.addAll(curPath);

			for (String curBundleRefToOfficialize : mapBundleRef2MissingStackings.keySet()) {
				final Set<Set<List<String>>> curbundleRef2MissingStackings = mapBundleRef2MissingStackings.get(curBundleRefToOfficialize);
				for (final Set<List<String>> curStackingToOfficialize : curbundleRef2MissingStackings)
					for (final List<String> curPathInStacking : curStackingToOfficialize)
						setOfPhysicalIDsToQuery.addAll(curPathInStacking);
			}

			if (0 < setOfPhysicalIDsToQuery.size()) {
				final List<String> listOfAttributesToGet = new ArrayList<String>();
				listOfAttributesToGet.add("logicalid");
				listOfAttributesToGet.add("majorid");
				final List<QueryAttributes.Result> queryResultOfPhysicalLogical = new M1QueryFactory(context).QueryAttributes(listOfAttributesToGet).fromRelations(setOfPhysicalIDsToQuery).run();
				for (QueryAttributes.Result oneResult : queryResultOfPhysicalLogical) {
					final String strLogicalID = (String) oneResult.attributes.get("logicalid");
					final String strMajorID = (String) oneResult.attributes.get("majorid");
					// A PLMID is built for each instance from its physical, logical and major IDs.
					// An instance missing from the query result has no PLMID, and that makes its
					// candidate CNX incompatible.
					mapPartSplitPIDToPLMIDs.put(oneResult.physicalid, new PLMID("VPMInstance", oneResult.physicalid, strLogicalID, strMajorID));
				}
			}
		}
		
		/**
		 * Start of DB operation: clone the CNXs and reroute their SRs
		 */
		if ( 0 < mapBundleRef2MissingStackings.size() ) { 
			Context contextChild = null;
			try {
				contextChild = context.getFrameContext("FsxEffCoverageSubContext_CloneAndReroute");
				// This sub-context is started with true, unlike the read-only expand and report
				// sub-contexts. Its writes are then committed or aborted in the finally block
				// below.
				contextChild.start(true);

				DebugTimer timerCloneAndReroute = new DebugTimer(contextChild, 2, "Clone & Reroute fastener bundle connections", true);
				
				for (String curBundleRefToOfficialize : mapBundleRef2MissingStackings.keySet()) {
					/* Stacking of the current reference */
					final Set<Set<List<String>>> curbundleRef2MissingStackings = mapBundleRef2MissingStackings.get(curBundleRefToOfficialize);
					
					Trace(4, "-----curBundleRef: "+curBundleRefToOfficialize);
					Trace(4, "-----setOfMissingStackings.size(): "+curbundleRef2MissingStackings.size());
					Trace(4, "-----setOfMissingStackings.toString(): "+curbundleRef2MissingStackings.toString());
					
					if (0 < curbundleRef2MissingStackings.size()) {
						nbBundleRefWithMissingCnx++;

						for (final Set<List<String>> curMissingStacking : curbundleRef2MissingStackings) {
							nbCnxMissing++;
							String curSourceCNX = "";
							WSP_InputTable rerouteTable = new WSP_InputTable("SYNCHRONIZE");
							
							// Candidates are visited in hash-set order, so when several CNXs are
							// compatible, which one gets cloned is not fixed. The table is reset for
							// each candidate, so a rejected candidate leaves no entries in it.
							for (final String curBundleCNX : mapBundleRef2CNX.get(curBundleRefToOfficialize)) {
								rerouteTable = new WSP_InputTable("SYNCHRONIZE");
								/* The first existing CNX that is compatible, in term of stacking, with the current stacking to be inserted is selected */
								final Set<List<String>> curCNXPhysicalStacking = mapCNX2PhysicalStackedIDs.get(curBundleCNX);
								boolean bStackingCompatible = true;
								/* CNX without stacking are not candidates */
								if ( null == curCNXPhysicalStacking || curMissingStacking.size() != curCNXPhysicalStacking.size() )
									continue;
								final Set<List<String>> curCNXLogicalStacking = mapPhysicalStacking2LogicalStacking.get(curCNXPhysicalStacking);
								
								if ( null == curCNXLogicalStacking ) {
									Trace(2, " [DEBUG] curCNXLogicalStacking is null ");
									Trace(2, " [DEBUG] curBundleRef = "+curBundleRefToOfficialize);
									Trace(2, " [DEBUG] curCNXStacking size = "+curCNXPhysicalStacking.size());
									Trace(2, " [DEBUG] curCNXStacking = "+curCNXPhysicalStacking.toString());

									Trace(2, " [DEBUG] mapPhysicalStacking2LogicalStacking size = "+mapPhysicalStacking2LogicalStacking.size());
									Trace(2, " [DEBUG] mapPhysicalStacking2LogicalStacking = "+mapPhysicalStacking2LogicalStacking.toString());
									continue;
								}
								else if ( !mapLogicalStacking2PhysicalStackings.get(curCNXLogicalStacking).contains(curMissingStacking) )
									continue;
								
								for (final List<String> curPathOfMissingStacking : curMissingStacking) {
									final int curPathSize = curPathOfMissingStacking.size();
									for (final List<String> curPathAlreadyAttachedToInstanceRef : curCNXPhysicalStacking) {
											if (curPathAlreadyAttachedToInstanceRef.size() == curPathSize) {
												for (int iCurRef=0; iCurRef < curPathSize; iCurRef++) {
													final String strCurPhyPidInMissingStacking = curPathOfMissingStacking.get(iCurRef);
													final String strCurPhyPidInCnx = curPathAlreadyAttachedToInstanceRef.get(iCurRef);
													
													// Positions where both paths hold the same instance
													// need no reroute. Only positions that differ, yet
													// share a logical ID, go into the reroute table.
													if (strCurPhyPidInMissingStacking.equals(strCurPhyPidInCnx))
														continue;
													else {
														/* Check if the logical IDs are the same */
														final String strCurLogicalInMissingStacking = mapPhysicalIDToLogicalID.get(strCurPhyPidInMissingStacking);
														final String strCurLogicalInCnx = mapPhysicalIDToLogicalID.get(strCurPhyPidInCnx);
														// Differing instances with different or unknown
														// logical IDs are skipped without marking the
														// candidate incompatible. Such a position is neither
														// rerouted nor counted as a failure.
														if ( (null != strCurLogicalInMissingStacking) && (strCurLogicalInMissingStacking.equals(strCurLogicalInCnx)) ) {
															/* Logical IDs are identical, so the stacking can be rerouted */
															final PLMID cnxPLMInMissingStacking = mapPartSplitPIDToPLMIDs.get(strCurPhyPidInMissingStacking);
															final PLMID cnxPLMInCnx = mapPartSplitPIDToPLMIDs.get(strCurPhyPidInCnx);
															if ( (null != cnxPLMInMissingStacking) && (null != cnxPLMInCnx) ) {
																/* Attach the new ref to physicalID of the source part of the compatible CNX corresponding to the reference of the current CNX physical ID input */
																	try {
																		// Each entry maps the part instance of the missing
																		// stacking to the matching part instance of the
																		// source CNX. The reroute later swaps the target on
																		// the clone's SRs using this table. An add that
																		// throws marks the candidate CNX as incompatible,
																		// and the loop moves on to the next candidate.
																		rerouteTable.add(cnxPLMInMissingStacking, cnxPLMInCnx, "Sync_Detach", null, null);
																} catch (MatrixException exc) {
																	/* If stacking incompatibility is detected, the CNX is not a valid candidate */
																	bStackingCompatible = false;
																	Trace(2, " [DEBUG] This CNX candidate for cloning is KO. Ignore and try with another CNX.");
																	Trace(2, " [DEBUG] CNX : "+curBundleCNX);
																	Trace(2, " [DEBUG] CNX Stacking : "+curCNXPhysicalStacking.toString());
																	Trace(2, " [DEBUG] Missing Stacking : "+curMissingStacking.toString());
																	Trace(2, " [DEBUG] Path CNX Stacking : "+curPathAlreadyAttachedToInstanceRef.toString());
																	Trace(2, " [DEBUG] Path Missing Stacking : "+curPathOfMissingStacking.toString());
																	Trace(2, " [DEBUG] Part in CNX Stacking : "+strCurPhyPidInCnx);
																	Trace(2, " [DEBUG] Part in Missing Stacking : "+strCurPhyPidInMissingStacking);
																}
															}
															else {
																/* If stacking incompatibility is detected, the CNX is not a valid candidate */
																bStackingCompatible = false;
																Trace(2, " [DEBUG] This CNX candidate for cloning is KO. Ignore and try with another CNX.");
																Trace(2, " [DEBUG] CNX : "+curBundleCNX);
																Trace(2, " [DEBUG] CNX Stacking : "+curCNXPhysicalStacking.toString());
																Trace(2, " [DEBUG] Missing Stacking : "+curMissingStacking.toString());
																Trace(2, " [DEBUG] Path CNX Stacking : "+curPathAlreadyAttachedToInstanceRef.toString());
																Trace(2, " [DEBUG] Path Missing Stacking : "+curPathOfMissingStacking.toString());
																Trace(2, " [DEBUG] Part in CNX Stacking : "+strCurPhyPidInCnx);
																Trace(2, " [DEBUG] Part in Missing Stacking : "+strCurPhyPidInMissingStacking);
																if (null == cnxPLMInMissingStacking)
																	Trace(2, " [DEBUG] PLMID of Part in Missing Stacking is null");
																else
																	Trace(2, " [DEBUG] PLMID of Part in Missing Stacking is not null for : "+strCurPhyPidInMissingStacking);
																if (null == cnxPLMInCnx)
																	Trace(2, " [DEBUG] PLMID of Part in CNX Stacking is null");
																else
																	Trace(2, " [DEBUG] PLMID of Part in CNX Stacking is not null for : "+strCurPhyPidInCnx);
															}
														}
													}
												}
										}
									}
								}

								// The first compatible candidate wins. If none is compatible,
								// curSourceCNX stays empty and no clone and no report row are
								// produced for this missing stacking, although it was already
								// counted as missing.
								if ( bStackingCompatible ) {
									curSourceCNX = curBundleCNX;
									break;
								}
							}
							Trace(5, "-----curSourceCNX.toString(): "+curSourceCNX.toString());
							Trace(5, "-----curRerouteTable.toString(): "+rerouteTable.toString());
							
							if ( !curSourceCNX.isEmpty() ) {							
								String curClonedCNX = "";
								boolean bThisCreationHasFailed = false;
								String strCloned = new String();
								String strReroutedCloned = new String();
								/**
								 * First clone the current CNX.
								 * Then rename it: the description is modified to add at
								 * the beginning the clone origin.
								 */
								try {
									final CloneParameters cloneParams = new CloneParameters();
									cloneParams.setKeepLogicalId(true);			// Keep the logical ID
									cloneParams.setKeepOrganization(true);	// Keep the organization
									cloneParams.setKeepProject(true);			// Keep the project
									cloneParams.setKeepCEStamp(true);			// Keep the CE stamp
									cloneParams.setKeepReserved(true);		// Keep the reserver owner (if object is reserved)
									cloneParams.setKeepUpdatestamp(true);	// Keep the update stamp
									cloneParams.setCopyFiles(true);			// Keep the files
									cloneParams.setCopyHistory(false);	// history is not copied
									cloneParams.setCopyPaths(true);			// Keep the paths

									final ComposeeProperty srcProp = new ComposeeProperty();
									srcProp.setKeepCEStampFlag(BooleanRule.TRUE);
									srcProp.setOrganizationFlag(OwnershipRule.ORIGINAL);
									srcProp.setProjectFlag(OwnershipRule.ORIGINAL);
									srcProp.setOwnerFlag(OwnershipRule.ORIGINAL);
									final BusinessObject.CloneReviseInput[] cloneRevInputs = new BusinessObject.CloneReviseInput[1];
									cloneParams.setNewName(FsxConstantsCoverage._Cloned_Prefix_+curSourceCNX);
									cloneRevInputs[0] = new BusinessObject.CloneReviseInput(curSourceCNX, cloneParams, srcProp, "VPLMrel/PLMConnection/V_Owner");
									
									// The clone is created under the bundle reference through the
									// V_Owner relationship, so it joins the same bundle as its
									// source. The result map may hold several entries, and every
									// entry counts once toward the created and cloned totals. Only
									// the last value is kept as the clone ID used afterwards.
									final Map<String, String> clonedCNX = BusinessObject.cloneUnderComposer(contextChild, cloneRevInputs, curBundleRefToOfficialize);
									Iterator<String> iterKeys = clonedCNX.keySet().iterator();
									while (iterKeys.hasNext()) {
										curClonedCNX = clonedCNX.get(iterKeys.next());
										// A returned ID starting with 'B' has that first character
										// removed before it is used as a business object ID. The
										// character is read without checking the length first, so
										// an empty value here raises an exception.
										if ( 'B' == curClonedCNX.charAt(0) )
											curClonedCNX = curClonedCNX.substring(1);
										
										nbCnxCreated++;
										nbCnxCloned++;
									}
								} catch (MatrixException e) {
									bThisCreationHasFailed = true;
									Trace(2, " [DEBUG] Clone operation failed. Ignore and continue with next CNX.");
									Trace(2, " [DEBUG] CNX Source : "+curSourceCNX);
									Trace(2, " [DEBUG] CNX Cloned : "+curClonedCNX);
								}
		
								Trace(5, "-----curClonedCNX.toString(): "+curClonedCNX.toString());
								/**
								 * Collect the source and cloned CNXs and the parts of the source CNX stacking for the report
								 */
								final Set<List<String>> curSourceCNXStacking = mapCNX2PhysicalStackedIDs.get(curSourceCNX);
								setOfTreatedCNXs.add(curSourceCNX);
								if ( ! curClonedCNX.isEmpty() )
									setOfTreatedCNXs.add(curClonedCNX);
								for (List<String> curPath : curSourceCNXStacking)
									setOfPartsSplitID.addAll(curPath);

								// When cloning throws, curClonedCNX is usually still empty, and the
								// error is recorded under that empty ID.
								if ( bThisCreationHasFailed ) {
									mapCNX2Error.put(curClonedCNX, "Unexpected failure during clone operation");	
								}
								else {
									if ( ! curClonedCNX.isEmpty() ) {
										try {
											/* Rename the cloned CNX and update its description and owner */
											BusinessObject curClonedCNXBO = new BusinessObject (curClonedCNX);
											/* The cloned object has to be opened for the following modifications */
											if (null != curClonedCNXBO) {
												// Open the BO for WRITE
												curClonedCNXBO.open(contextChild);

												/* Rename the CNX */
												curClonedCNXBO.change(contextChild, curClonedCNXBO.getTypeName(), curClonedCNX, curClonedCNXBO.getRevision(), curClonedCNXBO.getVault(), curClonedCNXBO.getPolicy(contextChild).toString());

												// The description is prefixed with its clone origin,
												// and the owner is copied from the source CNX. Both
												// changes take effect only through the update call
												// that follows.
												curClonedCNXBO.setDescription(contextChild, "["+FsxConstantsCoverage._Cloned_Prefix_+curSourceCNX+"]"+curClonedCNXBO.getDescription(contextChild));
												Trace(5, "-----curClonedCNXBO.getDescription(): "+curClonedCNXBO.getDescription(contextChild));

												BusinessObject curSourceCNXBO = new BusinessObject (curSourceCNX);
												curClonedCNXBO.setOwner(contextChild, curSourceCNXBO.getOwner(contextChild).getName());
												Trace(5, "-----curClonedCNXBO.getOwner(): "+curClonedCNXBO.getOwner(contextChild));
												
												// Update the BO
												curClonedCNXBO.update(contextChild);
												
												// Close the BO
												curClonedCNXBO.close(contextChild);
											}
											
											/**
											 * Next step reroute the cloned CNX SR before processing the following cloning
											 */
											final String[] curSetOfCNX = new String[] {curClonedCNX};
											final Map<String, List<LightSR>> clonedBundleCNX2LightSRs = new HashMap<String, List<LightSR>>();
											LightSR.getLightSRsFromOwnerIds (contextChild, curSetOfCNX, /*out*/clonedBundleCNX2LightSRs);
											
											/* Reroute created fastener bundles connections SRs */
											for (LightSR curLightSR : clonedBundleCNX2LightSRs.get(curClonedCNX)) {
												boolean bAtLeastOneEntryFound = false;
												final String[] curTargetOfClonedSR = curLightSR._TargetPhyIds;
												/* Add CNX stacking in a representable string */
												String strThisOneStacking = new String();
												for (String curSplitID : curTargetOfClonedSR) {
													if (!strThisOneStacking.isEmpty())
														strThisOneStacking = strThisOneStacking+"/";
													strThisOneStacking = strThisOneStacking+curSplitID;
												}
												if (!strCloned.isEmpty())
													strCloned = strCloned+";";
												strCloned = strCloned+strThisOneStacking;
												if (!strReroutedCloned.isEmpty())
													strReroutedCloned = strReroutedCloned+";";
												strReroutedCloned = strReroutedCloned+strThisOneStacking;
												
												for (int iCurFastenerSRPart = 0; iCurFastenerSRPart < curTargetOfClonedSR.length; iCurFastenerSRPart++) {
													final WSP_InputTableEntry entry = rerouteTable.getEntryFromTarget(curTargetOfClonedSR[iCurFastenerSRPart]);
													if (null != entry) {
														bAtLeastOneEntryFound = true;
														/* Reroute the column corresponding to the current physical ID */
														strReroutedCloned = strReroutedCloned.replace(entry.getTarget().getPid(), entry.getSource().getPid());
														setOfPartsSplitID.add(entry.getSource().getPid());
													}
												}
												
												if ( bAtLeastOneEntryFound ) {
													Trace(5, "-----LightSR.rerouteLightSR-----");
													// Every SR of the clone is passed to the reroute,
													// including SRs whose role is not a stacking role,
													// provided one of their targets is in the table.
													LightSR.rerouteLightSR (contextChild, curLightSR, rerouteTable);
													nbSrRerouted++;
												}
											}
										} catch (MatrixException e) {
											/* Record the failure and continue with next CNX */
											mapCNX2Error.put(curClonedCNX, "Unexpected failure during reroute operation");
											Trace(2, " [DEBUG] Reroute operation failed. Ignore and continue with next CNX.");
											Trace(2, " [DEBUG] CNX Source : "+curSourceCNX);
											Trace(2, " [DEBUG] CNX Cloned : "+curClonedCNX);
										}
									}
								}
								
								/**
								 * Prepare the output traduction:
								 * fill output row for all created CNXs
								 */
								final List<String> oneOutputRow = new ArrayList<String>();
								oneOutputRow.add(curBundleRefToOfficialize);
								oneOutputRow.add(curClonedCNX);
								oneOutputRow.add(strReroutedCloned);
								oneOutputRow.add(curSourceCNX);
								oneOutputRow.add(strCloned);
								oneOutputRow.add("PLMFsx_CNX");
								String strStatus = FsxConstantsCoverage._SimulationSucceeded_Status_;
								String strInformation = "";
								final String strErrorMessage = mapCNX2Error.get(curClonedCNX);
								// The status depends on the execution mode and on whether an error
								// was recorded for this clone. It is "Creation_*" in Commit mode
								// and "Simulation_*" otherwise.
								if ( null != strErrorMessage ) {
									if (FsxConstantsCoverage._EXEC_MODE_.equalsIgnoreCase("Commit"))
										strStatus = FsxConstantsCoverage._CreationFailed_Status_;
									else
										strStatus = FsxConstantsCoverage._SimulationFailed_Status_;
									strInformation = strErrorMessage;
								}
								else if (FsxConstantsCoverage._EXEC_MODE_.equalsIgnoreCase("Commit"))
									strStatus = FsxConstantsCoverage._CreationSucceeded_Status_;
								oneOutputRow.add(strStatus);
								oneOutputRow.add(strInformation);
								// Rows are keyed by the cloned CNX ID, or by the bundle and the
								// missing stacking when the clone failed without an ID, so no row
								// overwrites another.
								mapCnxTreated2OutputInfos.put(curClonedCNX.isEmpty() ? curBundleRefToOfficialize+curMissingStacking : curClonedCNX, oneOutputRow);
							}
						}
					}
				}

				timerCloneAndReroute.complete();
			} catch (MatrixException e) {
				throw new QueryException(e);
			} finally {
				// Whether or not an exception occurs
				try {
					// The fate of every clone and reroute in this batch is settled here, and it
					// runs whether or not the loop above threw. "Commit" keeps the changes.
					// "Simulation" and any other mode abort them and reset the created, cloned and
					// rerouted counters, so the totals report zero for those modes.
					if (FsxConstantsCoverage._EXEC_MODE_.equalsIgnoreCase("Commit"))
						contextChild.commit();
					else if (FsxConstantsCoverage._EXEC_MODE_.equalsIgnoreCase("Simulation")) {
						contextChild.abort();
						// In Simulation mode the counters are reset because the abort discards
						// everything this batch created.
						nbCnxCreated = 0;
						nbCnxCloned = 0;
						nbSrRerouted = 0;
					}
					else {
						strLastError = "Invalid execution mode: '"+FsxConstantsCoverage._EXEC_MODE_+"'";
						// Prevent data to be committed
						contextChild.abort();
						nbCnxCreated = 0;
						nbCnxCloned = 0;
						nbSrRerouted = 0;
					}
					/**
					 * To prevent some problem when business query context is re-used immediately after aborting
					 * the context should be shutdown.
					 * With this step the context will be aborted and closed
					 */
					if (!strLastError.isEmpty()) {
						output(" Server tool execution aborted! ("+strLastError+")");
						strLastError = "";
					}
					// The frame context is shut down after the commit or abort, so the next batch
					// or the report step gets a fresh sub-context instead of one reused right
					// after an abort.
					contextChild.shutdown();
				} catch (MatrixException e) {
					throw new QueryException(e);
				}
			}
		}

		// The report sub-context runs on every batch, even when nothing was cloned. In that case
		// it writes a record list that holds only the header.
		Context contextChild = null;
		try {
			contextChild = context.getFrameContext("FsxEffCoverageSubContext_Report");
			contextChild.start(false);
			DebugTimer timerReport = new DebugTimer(contextChild, 2, "Generate output report", true);

			/* Recover all needed attributes for each element of the output file */
			final Map<String, List<String>> mapBundle2ExtraAttrs = new HashMap<String, List<String>>();
			final Map<String, List<String>> mapCnx2ExtraAttrs = new HashMap<String, List<String>>();
			final Map<String, List<String>> mapStkPart2ExtraAttrs = new HashMap<String, List<String>>();
			/**
			 * Extra attributes of the bundle references with missing stackings
			 */
			final Set<String> setOfBundleRefs = mapBundleRef2MissingStackings.keySet();
			if ( !setOfBundleRefs.isEmpty() && !FsxConstantsCoverage._BundleSpecDumpExtraAttrs.isEmpty() ) {
				final List<QueryAttributes.Result> queryResultOfBundlesAtt = new M1QueryFactory(contextChild).QueryAttributes(FsxConstantsCoverage._BundleSpecDumpExtraAttrs).fromBO(setOfBundleRefs).run();
				for (QueryAttributes.Result oneResult : queryResultOfBundlesAtt) {
					final List<String> oneResultExtraAttrs = new ArrayList<String>(FsxConstantsCoverage._BundleSpecDumpExtraAttrs.size());
					for (String curBundleSpecDumpExtraAttrs_Attr : FsxConstantsCoverage._BundleSpecDumpExtraAttrs)
						oneResultExtraAttrs.add((String)oneResult.attributes.get(curBundleSpecDumpExtraAttrs_Attr));
					mapBundle2ExtraAttrs.put(oneResult.physicalid, oneResultExtraAttrs);
				}
			}
			if ( !setOfTreatedCNXs.isEmpty() && !FsxConstantsCoverage._ConnectionSpecDumpExtraAttrs.isEmpty() ) {
				final List<QueryAttributes.Result> queryResultOfCnxAtt = new M1QueryFactory(contextChild).QueryAttributes(FsxConstantsCoverage._ConnectionSpecDumpExtraAttrs).fromBO(setOfTreatedCNXs).run();
				for (QueryAttributes.Result oneResult : queryResultOfCnxAtt) {
					final List<String> oneResultExtraAttrs = new ArrayList<String>(FsxConstantsCoverage._ConnectionSpecDumpExtraAttrs.size());
					for (String curConnectionSpecDumpExtraAttrs_Attr : FsxConstantsCoverage._ConnectionSpecDumpExtraAttrs)
						oneResultExtraAttrs.add((String)oneResult.attributes.get(curConnectionSpecDumpExtraAttrs_Attr));
					mapCnx2ExtraAttrs.put(oneResult.physicalid, oneResultExtraAttrs);
				}
			}
			if ( !setOfPartsSplitID.isEmpty() && !FsxConstantsCoverage._StackingSpecDumpExtraAttrs.isEmpty() ) {
				final List<QueryAttributes.Result> queryResultOfPartCNXStacking = new M1QueryFactory(contextChild).QueryAttributes(FsxConstantsCoverage._StackingSpecDumpExtraAttrs).fromRelations(setOfPartsSplitID).run();
				for (QueryAttributes.Result oneResult : queryResultOfPartCNXStacking) {
					final List<String> oneResultExtraAttrs = new ArrayList<String>(FsxConstantsCoverage._StackingSpecDumpExtraAttrs.size());
					for (String cur_StackingSpecDumpExtraAttrs_Attr : FsxConstantsCoverage._StackingSpecDumpExtraAttrs)
						oneResultExtraAttrs.add((String)oneResult.attributes.get(cur_StackingSpecDumpExtraAttrs_Attr));
					mapStkPart2ExtraAttrs.put(oneResult.physicalid, oneResultExtraAttrs);
				}
			}
			Trace(3, "-----mapBundle2ExtraAttrs.size(): "+mapBundle2ExtraAttrs.size());
			Trace(3, "-----mapBundle2ExtraAttrs.toString(): "+mapBundle2ExtraAttrs.toString());
			Trace(3, "-----mapCnx2ExtraAttrs.size(): "+mapCnx2ExtraAttrs.size());
			Trace(3, "-----mapCnx2ExtraAttrs.toString(): "+mapCnx2ExtraAttrs.toString());
			Trace(3, "-----mapStkPart2ExtraAttrs.size(): "+mapStkPart2ExtraAttrs.size());
			Trace(3, "-----mapStkPart2ExtraAttrs.toString(): "+mapStkPart2ExtraAttrs.toString());
			Trace(3, "-----mapCnxTreated2OutputInfos.size(): "+mapCnxTreated2OutputInfos.size());
			Trace(3, "-----mapCnxTreated2OutputInfos.toString(): "+mapCnxTreated2OutputInfos.toString());
			
			/**
			 * For all CNX created (or to be created if in simulation mode) write a dump line
			 */
			for (String curCNX : mapCnxTreated2OutputInfos.keySet()) {
				List<String> curOutput = mapCnxTreated2OutputInfos.get(curCNX);

				// Only rows with exactly the eight fields built in the clone loop are written. Any
				// other row is skipped so the columns stay aligned with the header.
				if ( curOutput.size() == 8) {
					Record outPutRecord = new Record (nbOutputColumns);
					/* Source BundleRef */
					final String curBundleRef = curOutput.get(0);
					outPutRecord.append(curBundleRef);
					
					// Extra attributes are looked up by bundle physical ID. If the query returned
					// nothing for a bundle, the loop gets null and throws.
					if (!FsxConstantsCoverage._BundleSpecDumpExtraAttrs.isEmpty())
						/* Dump attributes corresponding to the source BundleRef output */
						for (String anAttribute : mapBundle2ExtraAttrs.get(curBundleRef))
							outPutRecord.append(anAttribute);
						
					/* Cloned CNX */
					final String curClonedCNX = curOutput.get(1);
					// In any mode other than Commit the clone was rolled back, so the ID and its
					// attributes are shown as N/A instead of pointing to an object that no longer
					// exists.
					if (FsxConstantsCoverage._EXEC_MODE_.equalsIgnoreCase("Commit"))
						outPutRecord.append(curClonedCNX);
					else
						outPutRecord.append("N/A");

					if (!FsxConstantsCoverage._ConnectionSpecDumpExtraAttrs.isEmpty())
						/* Dump attributes corresponding to the cloned CNX output */
						if (FsxConstantsCoverage._EXEC_MODE_.equalsIgnoreCase("Commit") && mapCnx2ExtraAttrs.containsKey(curClonedCNX))
							for (String anAttribute : mapCnx2ExtraAttrs.get(curClonedCNX))
								outPutRecord.append(anAttribute);
						else
							/* If CNX is not created in MCX, ignore the attributes request */
							for (int i=0; i < FsxConstantsCoverage._ConnectionSpecDumpExtraAttrs.size(); i++)
								outPutRecord.append("N/A");

					/* Attached cloned Stacking */
					final String currCNXClonedStacking = curOutput.get(2);
					outPutRecord.append(currCNXClonedStacking);

					if (!FsxConstantsCoverage._StackingSpecDumpExtraAttrs.isEmpty())
						/* Dump attributes corresponding to the attached cloned CNX stacking output */
						for (int iCurSplitedAttr=0; iCurSplitedAttr < FsxConstantsCoverage._StackingSpecDumpExtraAttrs.size(); iCurSplitedAttr++) {
							/* Add a stacking attribute column */
							String strLocalOutStacking = currCNXClonedStacking;
							// The string is rebuilt from the original for each attribute, so
							// substitutions never carry over from one attribute to the next.
							final String[] arrayCnxPaths = currCNXClonedStacking.split(";");
							/* Each path of the stacking */
							for (int iCurPath=0; iCurPath < arrayCnxPaths.length; iCurPath++) {
								/* Each physical ID of the path */
								final String[] arrayPhysicalIDs = arrayCnxPaths[iCurPath].split("/");
								for (String curPhysical : arrayPhysicalIDs) {
									final List<String> listPartAttribute = mapStkPart2ExtraAttrs.get(curPhysical);
									if (null != listPartAttribute) {
										final String curAttribute = listPartAttribute.get(iCurSplitedAttr);
										if (null != curAttribute)  
											strLocalOutStacking = strLocalOutStacking.replace(curPhysical, curAttribute);
									}
								}
							}
							outPutRecord.append(strLocalOutStacking);
						}

					/* Reference CNX */
					final String curReferenceCNX = curOutput.get(3);
					outPutRecord.append(curReferenceCNX);

					if (!FsxConstantsCoverage._ConnectionSpecDumpExtraAttrs.isEmpty())
						/* Dump attributes corresponding to the reference CNX output */
						for (String anAttribute : mapCnx2ExtraAttrs.get(curReferenceCNX))
							outPutRecord.append(anAttribute);

					/* Attached reference Stacking */
					final String curReferenceCNXStacking = curOutput.get(4);
					outPutRecord.append(curReferenceCNXStacking);

					if (!FsxConstantsCoverage._StackingSpecDumpExtraAttrs.isEmpty())
						/* Dump attributes corresponding to the reference CNX stacking output */
						for (int iCurSplitedAttr=0; iCurSplitedAttr < FsxConstantsCoverage._StackingSpecDumpExtraAttrs.size(); iCurSplitedAttr++) {
							String strLocalOutStacking = curReferenceCNXStacking;
							final String[] arrayCnxPaths = curReferenceCNXStacking.split(";");
							for (int iCurPath=0; iCurPath < arrayCnxPaths.length; iCurPath++) {
								final String[] arrayPhysicalIDs = arrayCnxPaths[iCurPath].split("/");
								for (String curPhysical : arrayPhysicalIDs) {
									final List<String> listOfAttributes = mapStkPart2ExtraAttrs.get(curPhysical);
									if (null != listOfAttributes) {
										final String curAttribute = listOfAttributes.get(iCurSplitedAttr);
										if (null != curAttribute)  
											strLocalOutStacking = strLocalOutStacking.replace(curPhysical, curAttribute);
									}
								}
							}
							outPutRecord.append(strLocalOutStacking);
						}
					
					/* CNX type */
					outPutRecord.append(curOutput.get(5));
					/* Status */
					outPutRecord.append(curOutput.get(6));
					/* Information (error or success message) */
					outPutRecord.append(curOutput.get(7));

					outputRecords.appendRecord(outPutRecord);
				}
			}
			
			timerReport.complete();
		} catch (MatrixException e) {
			throw new QueryException(e);
		} finally {
			// Whether or not an exception occurs
			try {
				/**
				 * Write each line in the outfile
				 */
				_dumpMCXService.DumpAllMCXsInfo (outputRecords, false);
				
				contextChild.abort();
				contextChild.shutdown();
			} catch (MatrixException e) {
				throw new QueryException(e);
			}
		}

		final int nbBundleRefs = mapBundleRef2CNX.size();
		Trace(0, " Number of fastener bundles checked: "+nbBundleRefs);
		Trace(0, " Number of fastener bundles with missing connections: "+nbBundleRefWithMissingCnx);
		Trace(0, " Number of fastener bundle connections missing: "+nbCnxMissing);
		Trace(0, " Number of fastener bundle connections created: "+nbCnxCreated);
		_nbTotal_BundleRef_Checked += nbBundleRefs;
		_nbTotal_BundleRef_WithMissingCnx += nbBundleRefWithMissingCnx;
		_nbTotal_CNXs_Missing += nbCnxMissing;
		_nbTotal_CNXs_Created += nbCnxCreated;
		Trace(1 , " Number of PLMFsx_CNX cloned: "+nbCnxCloned);
		Trace(1 , " Number of SR rerouted: "+nbSrRerouted);
		_nbTotal_CNXs_Cloned += nbCnxCloned;
		_nbTotal_SRs_Rerouted += nbSrRerouted;
	}
	
}
