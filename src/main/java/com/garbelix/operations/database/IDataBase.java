package com.garbelix.operations.database;

/**
 * A table of the operations SDK's local database and its records of type T, keyed by id.
 */
public interface IDataBase<T> {

    /**
     * The SQLite table these records are kept in.
     */
    String getTableName();

    /**
     * Inserts the record, or replaces the one with the same id.
     */
    void save(T record);

    /**
     * The record with that id, or null.
     */
    T query(String id);

    /**
     * Removes the record with that id.
     */
    void delete(String id);
}
