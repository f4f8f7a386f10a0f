package com.ralrolin.fsx.coverage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.io.TempDir;

import com.ralrolin.fst.input.InputReaderManager;

import matrix.db.Context;

/**
 * Runs the tool on a database and an Input.properties written in a temporary folder.
 */
abstract class CoverageTestBase {
	/** An assembly whose bracket instance is split in two (I1A, I1B); the connection C1 covers I1A and I2 */
	static final String DB = String.join("\n",
			"type BundleFastenerInstance VPMInstance",
			"bo ROOT VPMReference Assembly A",
			"bo P1 VPMReference Bracket A",
			"bo P2 VPMReference Panel A",
			"bo B1 BundleFastener Rivets A",
			"bo C1 PLMFsx_CNX Cnx1 A owner=designer description=Rivets",
			"rel I1A VPMInstance ROOT P1 logicalid=L1 effectivity=M1 V_Name=Bracket.1",
			"rel I1B VPMInstance ROOT P1 logicalid=L1 effectivity=M1,M2 V_Name=Bracket.2",
			"rel I2 VPMInstance ROOT P2 V_Name=Panel.1",
			"rel IB1 BundleFastenerInstance ROOT B1",
			"rel O1 VPLMrel/PLMConnection/V_Owner B1 C1",
			"sr C1 467 I1A",
			"sr C1 467 I2", "");
	/**
	 * Column order of a run with no extra attributes.
	 */
	static final String HEADER = "BundleFastener.physicalid,Missing.Connection.physicalid,Missing.Stacking.physicalid,From.Connection.physicalid,From.Stacking.physicalid,Type,Status,Information";
	/**
	 * C1 covers I1A;I2. I1B carries I1A's logicalid L1, so the missing connection would cover
	 * I1B;I2. It is N/A because nothing is created in simulation, and the empty Information leaves
	 * a trailing separator.
	 */
	static final String ROW = "B1,N/A,I1B;I2,C1,I1A;I2,PLMFsx_CNX,Simulation_Succeeded,";

	@TempDir
	Path dir;
	/** What the last run printed */
	String out = "";
	/** The context of the last run */
	Context context;

	/** Writes Input.properties and gives the arguments that name it, then the others */
	String[] args(String properties, String... others) throws IOException {
		// Rewritten on each call, so every call reads only the properties passed to it.
		Files.writeString(dir.resolve("Input.properties"), properties);
		// The properties path always comes first; a later argument for the same flag would replace
		// it.
		final List<String> args = new ArrayList<String>(List.of("-InputPropertiesPath=" + dir.resolve("Input.properties")));
		args.addAll(List.of(others));
		return args.toArray(new String[0]);
	}

	/** Reads the inputs as mxMain does */
	void recover(String properties, String... others) throws Exception {
		new InputReaderManager(new FsxConstantsCoverage(null)).RecoverInputs(args(properties, others));
	}

	/** Runs mxMain on the database, with undated output files unless the arguments say otherwise */
	int run(String db, String properties, String... others) throws Exception {
		Files.writeString(dir.resolve("Database.txt"), db);
		// Put ahead of the other arguments, so a -GenerateDate in them wins, since the last value
		// of a flag is kept.
		final List<String> args = new ArrayList<String>(List.of("-GenerateDate=false"));
		args.addAll(List.of(others));
		final PrintStream stdout = System.out;
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Standard output is captured and restored in finally, so out also holds what a run that
		// throws printed, such as the help.
		System.setOut(new PrintStream(buffer, true));
		try {
			// The context works on Database.txt; database() reads the file back to see what the
			// run kept.
			context = new Context(dir.resolve("Database.txt").toString());
			return FsxCoverage_JPOIMPL.mxMain(context, args(properties, args.toArray(new String[0])));
		} finally {
			System.setOut(stdout);
			out = buffer.toString();
		}
	}

	List<String> csv() throws IOException {
		// This name holds only because run passes -GenerateDate=false by default.
		return Files.readAllLines(dir.resolve("Output.csv"));
	}

	String database() throws IOException {
		return Files.readString(dir.resolve("Database.txt"));
	}
}
