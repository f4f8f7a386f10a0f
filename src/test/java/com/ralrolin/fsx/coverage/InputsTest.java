/*
 * Checks how InputReaderManager fills the coverage settings from the arguments and
 * Input.properties: the help text, which source wins, error messages that name the flag at fault,
 * the split of extra attributes, the default and explicit output paths, the traces and the
 * separator. recover() only reads the inputs and initializes the settings, while run() executes
 * the whole tool.
 */
package com.ralrolin.fsx.coverage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.ralrolin.fst.input.InputReaderManager;

/**
 * Inputs of the tool: flags, the properties file and the paths built from them.
 */
class InputsTest extends CoverageTestBase {

	@Test
	void helpListsTheVisibleFlagsAndStops() throws Exception {
		// -h makes RecoverInputs print the help and throw before the settings are initialized, so
		// no Output.csv is created. The hidden PageSize flag is left out of the help.
		assertThrows(Exception.class, () -> run(DB, "QueryFilter=name==Rivets\n", "-h"));
		assertTrue(out.contains("-EffectivityViewMode : Configuration view to be taken into account for effectivity intersection"), out);
		// Current is shown as the default because the first allowed value becomes the default.
		assertTrue(out.contains("(default: Current) (allowed values: Current, Source, Projected)"), out);
		assertTrue(out.contains("-ChunkSize : Number of fastener bundles to be processed at a time (default: 200)"), out);
		assertFalse(out.contains("-PageSize"));
		assertFalse(Files.exists(dir.resolve("Output.csv")));
	}

	@Test
	void commandLineWinsOverThePropertiesFile() throws Exception {
		// The properties file only fills flags left with no value, so the -QueryFilter value wins.
		// ChunkSize=5 from the file is expected to leave the default 200, while
		// ExecutionMode=Commit from the file is taken.
		recover("QueryFilter=name==Other\nExecutionMode=Commit\nChunkSize=5\n", "-QueryFilter=name==Rivets");
		assertEquals("name==Rivets", FsxConstantsCoverage._QUERY_FILTER_);
		assertEquals("Commit", FsxConstantsCoverage._EXEC_MODE_);
		assertEquals(200, FsxConstantsCoverage._CHUNK_SIZE_);
	}

	@Test
	void mistakesNameTheFlag() throws Exception {
		// QueryFilter is mandatory, so leaving it out fails with a message naming it.
		assertTrue(assertThrows(Exception.class, () -> recover("ExecutionMode=Simulation\n")).getMessage().contains("-QueryFilter"));
		assertTrue(assertThrows(Exception.class, () -> recover("QueryFilter=a==b\nEffectivityViewMode=Sideways\n")).getMessage().contains("-EffectivityViewMode"));
		// Allowed values are compared ignoring case, so sOuRcE is accepted.
		recover("QueryFilter=a==b\nEffectivityViewMode=sOuRcE\n");
		assertTrue(assertThrows(Exception.class, () -> recover("QueryFilter=a==b\n", "-Bogus=1")).getMessage().contains("-Bogus"));
		// An unreadable properties file fails with a message that includes its path.
		final Exception e = assertThrows(Exception.class, () -> new InputReaderManager(new FsxConstantsCoverage(null)).RecoverInputs(new String[] {"-InputPropertiesPath=" + dir.resolve("Missing.properties")}));
		assertTrue(e.getMessage().contains("Missing.properties"), e.getMessage());
	}

	@Test
	void extraAttributesGoToTheirLists() throws Exception {
		// Entries are trimmed and the empty entry between ';;' is dropped.
		// BundleFastener.physicalid is not kept as an extra attribute, and Other, which has no
		// known prefix, goes to none of the three lists.
		recover("QueryFilter=a==b\nExtraAttributes=BundleFastener.physicalid;BundleFastener.name; Connection.owner ;;Stacking.V_Name;Other\n");
		assertEquals(List.of("name"), FsxConstantsCoverage._BundleSpecDumpExtraAttrs);
		assertEquals(List.of("owner"), FsxConstantsCoverage._ConnectionSpecDumpExtraAttrs);
		assertEquals(List.of("V_Name"), FsxConstantsCoverage._StackingSpecDumpExtraAttrs);
	}

	@Test
	void outputAndTracesPathsAreBuiltBesideTheProperties() throws Exception {
		recover("QueryFilter=a==b\n");
		// By default the date and time, yyyyMMdd_HHmmss_, are put before the file names of both
		// Output.csv and OutputTraces.txt, which go to the folder of Input.properties.
		assertTrue(FsxConstantsCoverage._OUTPUT_CSV_PATH_.matches(dir.toString() + "/\\d{8}_\\d{6}_Output\\.csv"), FsxConstantsCoverage._OUTPUT_CSV_PATH_);
		assertEquals(1, Files.list(dir).filter(p -> p.getFileName().toString().matches("\\d{8}_\\d{6}_OutputTraces\\.txt")).count());
		recover("QueryFilter=a==b\n", "-GenerateDate=false");
		assertEquals(dir.resolve("Output.csv").toString(), FsxConstantsCoverage._OUTPUT_CSV_PATH_);
		assertTrue(Files.exists(dir.resolve("OutputTraces.txt")));
		// Paths given explicitly are used as they are, with no date added.
		recover("QueryFilter=a==b\nOutputCSVPath=" + dir.resolve("My.csv") + "\nOutputTracesPath=" + dir.resolve("My.txt") + "\n");
		assertEquals(dir.resolve("My.csv").toString(), FsxConstantsCoverage._OUTPUT_CSV_PATH_);
		assertTrue(Files.exists(dir.resolve("My.txt")));
		// A folder whose name holds the file name
		final Path sub = Files.createDirectories(dir.resolve("Input.properties.d"));
		// GetFolder cuts the path after its last separator, so a folder name that contains
		// Input.properties is kept whole, and the output goes into that folder.
		Files.writeString(sub.resolve("Input.properties"), "QueryFilter=a==b\n");
		new InputReaderManager(new FsxConstantsCoverage(null)).RecoverInputs(new String[] {"-InputPropertiesPath=" + sub.resolve("Input.properties"), "-GenerateDate=false"});
		assertEquals(sub.resolve("Output.csv").toString(), FsxConstantsCoverage._OUTPUT_CSV_PATH_);
	}

	@Test
	void tracesGoToTheOutputAndTheTracesFile() throws Exception {
		// At the default trace level the execution mode trace is not printed.
		run(DB, "QueryFilter=name==Rivets\n");
		assertFalse(out.contains("-----FsxConstantsCoverage._EXEC_MODE_: Simulation"));
		// At TraceLevel=1 the trace is printed. output() writes each line both to standard output
		// and to the traces file, so both texts must contain it.
		run(DB, "QueryFilter=name==Rivets\n", "-TraceLevel=1");
		final String traces = Files.readString(dir.resolve("OutputTraces.txt"));
		for (String text : List.of(out, traces)) {
			assertTrue(text.contains("-----FsxConstantsCoverage._EXEC_MODE_: Simulation"), text);
			assertTrue(text.contains("Total number of fastener bundle connections missing: 1"), text);
		}
	}

	@Test
	void theSeparatorSplitsTheColumns() throws Exception {
		// The separator applies to every column, so the ';' already used inside the multi-value
		// stacking columns can no longer be told apart from the column separator.
		run(DB, "QueryFilter=name==Rivets\n", "-CSVSeparator=;");
		assertEquals(HEADER.replace(',', ';'), csv().get(0));
		assertEquals("B1;N/A;I1B;I2;C1;I1A;I2;PLMFsx_CNX;Simulation_Succeeded;", csv().get(1));
	}
}
