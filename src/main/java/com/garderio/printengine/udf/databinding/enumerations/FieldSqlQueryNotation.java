/*
 * SQL notation for field queries: SQL Server, Oracle or other.
 */
package com.garderio.printengine.udf.databinding.enumerations;

public enum FieldSqlQueryNotation
{
    SQL_SERVER,
    ORACLE,
    OTHER
}
