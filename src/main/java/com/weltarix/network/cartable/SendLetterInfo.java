/*
 * Options from getSendLetterInfo: positions, priorities, secret classes and a letter number.
 */
package com.weltarix.network.cartable;

import java.util.List;

public class SendLetterInfo {
    
    public List<Position> Positions;
    public List<LetterPriority> LetterPriorities;
    public List<SecretClass> SecretClasses;
    public String LetterNumber;
    
}
