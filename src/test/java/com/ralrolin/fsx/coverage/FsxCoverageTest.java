/*
 * Runs the whole coverage tool through run(), which writes the database text, captures standard
 * output and calls mxMain. Each test then checks the CSV rows, the database text left after the
 * run and the totals printed. Every run writes an undated Output.csv, because run() passes
 * -GenerateDate=false before the test's own arguments, and each later run overwrites the file the
 * earlier one wrote. The shared fixture DB splits the bracket instance into I1A and I1B with the
 * same logicalid, while C1 covers only I1A and I2.
 */
package com.ralrolin.fsx.coverage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Coverage runs through mxMain on the platform stand-in.
 */
class FsxCoverageTest extends CoverageTestBase {
	/**
	 * Selects the bundle named Rivets, which is B1. The paging test reaches the bundle named
	 * Rivets2 through the pattern filter name~~rivets* instead.
	 */
	static final String FILTER = "QueryFilter=name==Rivets\n";
	/** A second bundle, B2, whose connection C2 covers the same stacking as C1 */
	static final String BUNDLE2 = "bo B2 BundleFastener Rivets2 A\nbo C2 PLMFsx_CNX Cnx2 A\nrel O2 VPLMrel/PLMConnection/V_Owner B2 C2\nsr C2 467 I1A\nsr C2 467 I2\n";

	@Test
	void simulationReportsTheMissingConnectionAndKeepsTheDatabase() throws Exception {
		// The default mode is Simulation, so no connection is created: the row reports N/A as the
		// missing connection, I1B;I2 as the uncovered stacking, and the database text stays
		// unchanged.
		assertEquals(0, run(DB, FILTER));
		assertEquals(List.of(HEADER, ROW), csv());
		assertEquals(DB, database());
		assertTrue(out.contains("Total number of fastener bundles checked: 1"));
		assertTrue(out.contains("Total number of fastener bundle connections missing: 1"));
	}

	@Test
	void expansionFromRootChecksTheBundlesWithinTheLevel() throws Exception {
		// SUB is one level below ROOT and holds B2. The default expansion therefore checks only
		// B1, and the CSV starts with a line naming the root.
		final String db = DB + BUNDLE2 + "bo SUB VPMReference Sub A\nrel IS VPMInstance ROOT SUB\nrel IB2 BundleFastenerInstance SUB B2\n";
		final String properties = "ExpansionFromRoot=true\nQueryFilter=name==Assembly\n";
		assertEquals(0, run(db, properties));
		assertEquals(List.of("Root Assembly ID = ROOT (Assembly)", HEADER, ROW), csv());

		// At level 2 B2 is reached as well, giving 4 lines: the root line, the header and one row
		// for each bundle.
		assertEquals(0, run(db, properties, "-ExpansionLevel=2"));
		assertEquals(4, csv().size());
		assertTrue(csv().contains(ROW.replace("B1", "B2").replace("C1", "C2")));
	}

	@Test
	void commitKeepsTheRoutedCloneUnderTheBundle() throws Exception {
		assertEquals(0, run(DB, FILTER + "ExecutionMode=Commit\n"));
		// The Information column is empty, and String.split drops trailing empty strings, so row
		// has 7 elements. Element 1 is the id of the new connection.
		final String[] row = csv().get(1).split(",");
		final String clone = row[1];
		assertEquals(List.of("B1", clone, "I1B;I2", "C1", "I1A;I2", "PLMFsx_CNX", "Creation_Succeeded"), List.of(row));
		final String db = database();
		// The clone keeps C1's owner attribute, and its description is C1's description with a
		// prefix naming C1. A V_Owner relation links it to B1, and its SR points to I1B instead of
		// I1A.
		assertTrue(db.matches("(?s).*\nbo " + clone + " PLMFsx_CNX " + clone + " A [^\n]*(?=[^\n]*owner=designer)(?=[^\n]*description=\\[cloned_by_FsxConfCoverage_from_C1\\]Rivets).*"), db);
		assertTrue(db.matches("(?s).*\nrel \\S+ VPLMrel/PLMConnection/V_Owner B1 " + clone + "\\b.*"), db);
		assertTrue(db.contains("sr " + clone + " 467 I1B\n"), db);

		// A second commit on the updated database finds the stacking covered and writes the header
		// alone.
		assertEquals(0, run(database(), FILTER + "ExecutionMode=Commit\n"));
		assertEquals(List.of(HEADER), csv());
		assertTrue(out.contains("Total number of fastener bundle connections missing: 0"));
	}

	@Test
	void effectivitiesThatDoNotIntersectGiveNoRow() throws Exception {
		// For this database all three view modes give the same row.
		for (String view : List.of("Current", "Source", "Projected")) {
			assertEquals(0, run(DB, FILTER + "EffectivityViewMode=" + view + "\n"));
			assertEquals(List.of(HEADER, ROW), csv());
		}
		// I1B now has only M2, which it does not share with I1A's M1, and I2 gets M1. The expected
		// result is then the header alone.
		assertEquals(0, run(DB.replace("effectivity=M1,M2", "effectivity=M2").replace("P2 V_Name", "P2 effectivity=M1 V_Name"), FILTER));
		assertEquals(List.of(HEADER), csv());
		assertTrue(out.contains("Total number of fastener bundle connections missing: 0"));
	}

	@Test
	void extraAttributesFillTheirColumns() throws Exception {
		// The bundle has no description: its column is written empty
		assertEquals(0, run(DB, FILTER + "ExtraAttributes=BundleFastener.name;BundleFastener.description;Connection.owner;Stacking.V_Name\n"));
		// Each extra column follows the physicalid column of its object. The Connection and
		// Stacking attributes appear twice, once for Missing and once for From. The values of the
		// missing connection are N/A, and values for several stacking instances are joined with
		// ';'.
		assertEquals(List.of("BundleFastener.physicalid,BundleFastener.name,BundleFastener.description,Missing.Connection.physicalid,Missing.Connection.owner,Missing.Stacking.physicalid,Missing.Stacking.V_Name,"
				+ "From.Connection.physicalid,From.Connection.owner,From.Stacking.physicalid,From.Stacking.V_Name,Type,Status,Information",
				"B1,Rivets,,N/A,N/A,I1B;I2,Bracket.2;Panel.1,C1,designer,I1A;I2,Bracket.1;Panel.1,PLMFsx_CNX,Simulation_Succeeded,"), csv());
	}

	@Test
	void bundlesAreCheckedPageByPage() throws Exception {
		final String db = DB + BUNDLE2;
		// With ChunkSize=1 the two matching bundles take two pages, giving the header, two rows
		// and a PAGE 2 end trace.
		assertEquals(0, run(db, "QueryFilter=name~~rivets*\n", "-ChunkSize=1"));
		assertEquals(3, csv().size());
		assertTrue(out.contains("-----PAGE 2 - END"));
		assertTrue(out.contains("Total number of fastener bundles checked: 2"));
		assertTrue(out.contains("Total number of fastener bundle connections missing: 2"));

		// ChunkSize=0 makes mxMain return 1 and leaves only the header, with no transaction left
		// open on the context.
		assertEquals(1, run(db, "QueryFilter=name~~rivets*\n", "-ChunkSize=0"));
		assertEquals(List.of(HEADER), csv());
		assertFalse(context.isTransactionActive());
	}

	@Test
	void anInvalidExecutionModeKeepsNothing() throws Exception {
		// An unknown mode aborts the processing but still returns 0. No row reports a creation,
		// and the database is not written.
		assertEquals(0, run(DB, FILTER + "ExecutionMode=Test\n"));
		assertTrue(out.contains("Server tool execution aborted! (Invalid execution mode: 'Test')"));
		assertFalse(csv().get(1).contains("Creation"));
		assertEquals(DB, database());
	}

	@Test
	void aFullyCoveredBundleGivesTheHeaderAlone() throws Exception {
		// C3, also owned by B1, covers I1B and I2, so every instance of the split pair is covered.
		assertEquals(0, run(DB + "bo C3 PLMFsx_CNX Cnx3 A\nrel O3 VPLMrel/PLMConnection/V_Owner B1 C3\nsr C3 467 I1B\nsr C3 467 I2\n", FILTER));
		assertEquals(List.of(HEADER), csv());
		assertTrue(out.contains("Total number of fastener bundles checked: 1"));
		assertTrue(out.contains("Total number of fastener bundle connections missing: 0"));
	}
}
