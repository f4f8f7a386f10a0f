/*
 * Holds the settings of a fastener-bundle coverage tool in static fields and fills them from
 * command-line flags in two phases. The constructor sets the default dump attributes and registers
 * each accepted flag on the inherited _flags set. InitSettingsFromFlagValues reads the trace,
 * separator, attribute, mode, expansion, filter, view, chunk and page values.
 * FinalInitSettingsFromFlagValues first runs the parent's second phase and then derives the output
 * CSV path. Because all state is static, every instance shares it, and each call overwrites what
 * an earlier call set.
 */
package com.ralrolin.fsx.coverage;

import com.ralrolin.fst.Constants;
import com.ralrolin.fst.Parameters;
import com.ralrolin.fst.SRManager.SRTypesManager;
import com.ralrolin.fst.TracesFst;
import com.ralrolin.fst.TreatInputServices;
import com.ralrolin.fst.Util;
import com.ralrolin.fst.input.Flag;
import com.ralrolin.fst.input.FlagEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the inherited _flags, _CSVSEPARATOR_ and _BATCH_START_TIME_ members.
 */
public class FsxConstantsCoverage extends Constants {
    /**
     * These initial values hold until phase 1 runs; only _EXPAND_LEVEL_ and _CHUNK_SIZE_ keep
     * their current value when their flag is empty.
     */
    public static String _EXEC_MODE_ = "Simulation";
	public static boolean _EXPAND_FROM_ROOT_ = false;
	public static short _EXPAND_LEVEL_ = 1;
	public static String _QUERY_FILTER_ = "";
	public static String _EFF_VIEW_MODE_ = "Current";
	/**
	 * Short.parseShort throws NumberFormatException above 32767, so chunk and page sizes are
	 * bounded by that value.
	 */
	public static short _CHUNK_SIZE_ = 200;
	public static short _PAGE_SIZE_ = 1000;
	
	/**
	 * Stays empty until phase 2 fills it, either from the flag or from the input properties
	 * folder.
	 */
	public static String _OUTPUT_CSV_PATH_ = "";
	public static String _ASSEMBLY_HEADER = "Root Assembly ID";
	
	/**
	 * The constructor fills this with the three physicalid attributes, and phase 1 strips those
	 * out of the extra lists.
	 */
	public static Parameters _DefaultSpecDumpParams = new Parameters();
	public static Parameters _ExtraSpecDumpParams 	= new Parameters();
	
	/**
	 * Phase 1 fills these with attribute names whose prefix has been removed, for example "name"
	 * from "Bundle.Connection.name".
	 */
	public static List<String> _BundleSpecDumpExtraAttrs 		= new ArrayList<>();
	public static List<String> _ConnectionSpecDumpExtraAttrs 	= new ArrayList<>();
	public static List<String> _StackingSpecDumpExtraAttrs 		= new ArrayList<>();
	
	/**
	 * These prefixes are matched with indexOf, so they can appear anywhere in the attribute
	 * string, not only at its start.
	 */
	public static String _Attr_Key_BundleFastener 	= "BundleFastener.";
	public static String _Attr_Key_Connection 		= "Connection.";
	public static String _Attr_Key_Stacking 		= "Stacking.";
	
	public static String _Header_Key_BundleFastener = "BundleFastener.";
	public static String _Header_Key_MissingCnx 	= "Missing.Connection.";
	public static String _Header_Key_MissingStk 	= "Missing.Stacking.";
	public static String _Header_Key_FromCnx 		= "From.Connection.";
	public static String _Header_Key_FromStk 		= "From.Stacking.";
	
    public static final String _Type_ 							    = "Type";
    public static final String _Status_                             = "Status";
    public static final String _Information_                        = "Information";
    
    public static final String _SimulationSucceeded_Status_         = "Simulation_Succeeded";
    public static final String _SimulationFailed_Status_            = "Simulation_Failed";
    
    public static final String _CreationSucceeded_Status_           = "Creation_Succeeded";
    public static final String _CreationFailed_Status_            	= "Creation_Failed";
    
    public static final String _Cloned_Prefix_ = "cloned_by_FsxConfCoverage_from_";
    
	public FsxConstantsCoverage(SRTypesManager srtManager) {
    	super();
    	
	       // This writes a static field, so every construction resets the default attributes for
	       // all instances.
	       _DefaultSpecDumpParams._Attributes = new String[] {
	       _Attr_Key_BundleFastener + "physicalid",
	       _Attr_Key_Connection + "physicalid",
	       _Attr_Key_Stacking + "physicalid"
	       };
	       
	       // Without a flag set, the constructor registers no flags and only the static defaults
	       // apply.
	       if (_flags == null) return;
	       
            _flags.addFlag(new Flag(FlagEnum._HELP_FLAG_, "h", "Show help", false, false, false));
            _flags.addFlag(new Flag(FlagEnum._INPUT_PROPERTIES_PATH_FLAG_, "InputPropertiesPath", "Input.properties path", false, true, true));
            _flags.addFlag(new Flag(FlagEnum._OUTPUT_CSV_PATH_FLAG_, "OutputCSVPath", "OutputCSV.txt path", false, true, false));
            _flags.addFlag(new Flag(FlagEnum._GENERATE_DATE_FLAG_, "GenerateDate", new String[] {"true", "false"}, "If equals to true, the date will be added automatically to the paths.", false, false, false));
            _flags.addFlag(new Flag(FlagEnum._EXECUTION_MODE_FLAG_, "ExecutionMode", "Simulation", "Mode for the execution of the server tool", false, true, true));
            _flags.addFlag(new Flag(FlagEnum._EXPAND_FROM_ROOT_FLAG_, "ExpansionFromRoot", new String[] {"false", "true"} ,"Retrieve fastener bundles from expanding a root assembly", false, true, false));
            _flags.addFlag(new Flag(FlagEnum._RECURSE_TO_LEVEL_FLAG_, "ExpansionLevel", "1", "Level at which assembly is to be expanded", false, true, false));
            _flags.addFlag(new Flag(FlagEnum._QUERY_FILTER_FLAG_, "QueryFilter", "Criteria to define the fastener bundle references to be taken into account", false, true, true));
            // This default holds only the three physicalid attributes, which phase 1 removes
            // again, so with the default all three extra lists end up empty.
            _flags.addFlag(new Flag(FlagEnum._ATTRIBUTES_FLAG_, "ExtraAttributes", "BundleFastener.physicalid;Connection.physicalid;Stacking.physicalid", "Additional attributes to dump inside the output CSV file", false, true, true));
            _flags.addFlag(new Flag(FlagEnum._EFF_VIEW_MODE__FLAG_, "EffectivityViewMode", new String[] {"Current","Source","Projected"}, "Configuration view to be taken into account for effectivity intersection", false, true, false));
            _flags.addFlag(new Flag(FlagEnum._CHUNK_SIZE_FLAG_, "ChunkSize", "200", "Number of fastener bundles to be processed at a time", false, false, false));
            _flags.addFlag(new Flag(FlagEnum._OUTPUT_TRACES_PATH_FLAG_, "OutputTracesPath", "OutputTraces.txt path", false, true, false));
            _flags.addFlag(new Flag(FlagEnum._TRACE_LEVEL_FLAG_, "TraceLevel", "0", "Trace level", false, false, false));
            _flags.addFlag(new Flag(FlagEnum._PAGE_SIZE_FLAG_, "PageSize", "1000", "Page size of the queries", true, false, false));
            _flags.addFlag(new Flag(FlagEnum._CSVSEPARATOR_FLAG_, "CSVSeparator", ",", "The separator inside the CSV", true, false, false));                    
            _flags.addFlag(new Flag(FlagEnum._QUERY_TRACES_FLAG_, "QueryTraces", new String[] {"false", "true"}, "Activate the query traces", true, false, false));
            _flags.addFlag(new Flag(FlagEnum._CTX_APPLICATION_FLAG_, "ContextApplication", "VPLM", "Context Application", true, true, false));
            _flags.addFlag(new Flag(FlagEnum._CTX_ROLE_FLAG_, "ContextRole", "Integration Administrator", "Context Role", true, true, false));
            
		}
    
    /*
    * InitSettingsFromFlagValues (phase 1)
    */
	protected void InitSettingsFromFlagValues() throws Exception {
		TracesFst.Trace(2,"->FsxConstantsCoverage::InitSettingsFromFlagValues()");
		
		// Init attribute lists
		_BundleSpecDumpExtraAttrs.clear();
		_ConnectionSpecDumpExtraAttrs.clear();
		_StackingSpecDumpExtraAttrs.clear();	
		
		// Traces
        TracesFst.Set_TRACE_LEVEL_(Integer.parseInt(_flags.GetFlag(FlagEnum._TRACE_LEVEL_FLAG_).Value()));
        _CSVSEPARATOR_ = _flags.GetFlag(FlagEnum._CSVSEPARATOR_FLAG_).Value();
        // Boolean.valueOf gives true only for "true" in any letter case; every other value,
        // including null, gives false.
        TracesFst.Set_QUERY_TRACES_(Boolean.valueOf(_flags.GetFlag(FlagEnum._QUERY_TRACES_FLAG_).Value()));
        
        // Attributes
        TreatInputServices.SplitAttributes(_flags.GetFlag(FlagEnum._ATTRIBUTES_FLAG_).Value(), _ExtraSpecDumpParams);
        // Each attribute goes to the first list whose prefix it contains, tested in the order
        // bundle, connection, stacking. For example, "Connection.name" matches at position 0, and
        // taking the substring from 0 + 11 gives "name". An attribute that contains none of the
        // prefixes is dropped silently.
        for (String str : _ExtraSpecDumpParams._Attributes) {
        			
        	int iPos = str.indexOf(_Attr_Key_BundleFastener);
        	if (-1 < iPos) {
        		
        		_BundleSpecDumpExtraAttrs.add(str.substring(iPos + _Attr_Key_BundleFastener.length(), str.length()));
        		continue;
        	}
        	
        	iPos = str.indexOf(_Attr_Key_Connection);
        	if (-1 < iPos) {
        		
        		_ConnectionSpecDumpExtraAttrs.add(str.substring(iPos + _Attr_Key_Connection.length(), str.length()));
        		continue;
        	}
        	        	
        	iPos = str.indexOf(_Attr_Key_Stacking);
        	if (-1 < iPos) {
        		
        		_StackingSpecDumpExtraAttrs.add(str.substring(iPos + _Attr_Key_Stacking.length(), str.length()));
        		continue;
        	}       	
        } 
        
        // Clean up duplicates (physicalid)
        _BundleSpecDumpExtraAttrs.remove("physicalid");
        _ConnectionSpecDumpExtraAttrs.remove("physicalid");
        _StackingSpecDumpExtraAttrs.remove("physicalid");
        
        // Execution mode
        _EXEC_MODE_ = _flags.GetFlag(FlagEnum._EXECUTION_MODE_FLAG_).Value();
        
        // Expansion settings
        _EXPAND_FROM_ROOT_ = Boolean.valueOf(_flags.GetFlag(FlagEnum._EXPAND_FROM_ROOT_FLAG_).Value()); 
        
        // Expand level
        Flag flagExpandLevel = _flags.GetFlag(FlagEnum._RECURSE_TO_LEVEL_FLAG_); 
		// An empty value keeps the current level, which is 1 unless an earlier run set another; a
		// non-numeric value throws.
		if (!flagExpandLevel.Value().isEmpty()) {
			
			_EXPAND_LEVEL_ = Short.parseShort(flagExpandLevel.Value());
		}
       
        // Query filter
        _QUERY_FILTER_ = _flags.GetFlag(FlagEnum._QUERY_FILTER_FLAG_).Value();
        
        // Effectivity view 
        _EFF_VIEW_MODE_ = _flags.GetFlag(FlagEnum._EFF_VIEW_MODE__FLAG_).Value();
        
        // Chunk size
        Flag flagChunkSize = _flags.GetFlag(FlagEnum._CHUNK_SIZE_FLAG_);
		// As with the expansion level, an empty value keeps the current chunk size of 200 or an
		// earlier value.
		if (!flagChunkSize.Value().isEmpty()) {
			
			_CHUNK_SIZE_ = Short.parseShort(flagChunkSize.Value());
		}
        
        // Page size
        _PAGE_SIZE_ = Short.parseShort(_flags.GetFlag(FlagEnum._PAGE_SIZE_FLAG_).Value());
           
        TracesFst.Trace(2,"->FsxConstantsCoverage::InitSettingsFromFlagValues()");
	}
	
    /**
     * Phase 2
     */
    @Override
    public void FinalInitSettingsFromFlagValues() throws Exception {
        TracesFst.Trace(2,"->FsxConstantsCoverage::FinalInitSettingsFromFlagValues()");
        
        // The parent's second phase runs before the output path is derived here.
        super.FinalInitSettingsFromFlagValues();
        
        // Output CSV path
        _OUTPUT_CSV_PATH_ = _flags.GetFlag(FlagEnum._OUTPUT_CSV_PATH_FLAG_).GetFlagValue();
        // A default path is built only when no OutputCSVPath value was given. "Output.csv" is
        // appended with no separator of its own, so it relies on Util.GetFolder returning a folder
        // that already ends with one.
        if (_OUTPUT_CSV_PATH_.isEmpty()) {
        	
        	// Build default OutputCSVPath from provided InputPropertiesPath
        	_OUTPUT_CSV_PATH_ = _flags.GetFlag(FlagEnum._INPUT_PROPERTIES_PATH_FLAG_).Value();
        	// Replace by default output filename
        	_OUTPUT_CSV_PATH_ = Util.GetFolder(_OUTPUT_CSV_PATH_) + "Output.csv";        	
            // Add date to path if requested
        	Flag fGenerateDate = _flags.GetFlag(FlagEnum._GENERATE_DATE_FLAG_);
			// A missing GenerateDate flag leaves the default path undated.
			if (null != fGenerateDate) {
				
				String strValue = fGenerateDate.GetFlagValue();			
				// The comparison ignores case, so "TRUE" also adds the date; the batch start time
				// becomes the prefix of the file path.
				if (!Util.isEmpty(strValue) && strValue.equalsIgnoreCase("true")) {
					
					_OUTPUT_CSV_PATH_ = TracesFst.GetDatedPathWithDateAtBegining(_OUTPUT_CSV_PATH_, _BATCH_START_TIME_);
				}
			}        	    
        }
        
        TracesFst.Trace(2,"->FsxConstantsCoverage::FinalInitSettingsFromFlagValues()");
    }	
}
