package com.ralrizo.vibrasenset.model;

/**
 * Result type of the patient login LiveData; no value of it is ever filled.
 */
public class PatientDBModel {
}
