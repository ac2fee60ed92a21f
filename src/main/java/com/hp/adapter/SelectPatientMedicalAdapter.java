package com.hp.adapter;

/** The adapter of the records to pick from on CreateCarePeopleActivity, which only declares a field of this type. */
public class SelectPatientMedicalAdapter {
}
