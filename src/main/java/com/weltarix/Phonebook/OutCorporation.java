/*
 * Plain data holder for a corporation record, with public fields and no behavior.
 */
package com.weltarix.Phonebook;

public class OutCorporation {
    public String ConsumeItems;
    public String Description;
    public String Name;
    public String ProductionItems;
    public int DossierCode;
    public int Id;
    public int LastLetterNumber;
}
