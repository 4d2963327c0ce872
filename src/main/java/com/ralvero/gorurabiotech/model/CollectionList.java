package com.ralvero.gorurabiotech.model;

/**
 * Gson-parsed from the server (see RetrofitAPI). No screen reads its fields yet.
 */
public class CollectionList {
}
