// Stand-in for the platform's Java API (not the platform's code): the exception of the completion queries.
package com.ralrolin_systemes.completionServices.queries;

/** Wraps the failure of a query. */
public class QueryException extends Exception {
	public QueryException(Exception cause) { super(cause); }
}
