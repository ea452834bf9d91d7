/*
 * Parses a dotted version string such as "1.2.3-rc.1+build" into leading tokens plus a pre-release
 * label, then orders and compares versions on those parts. The constructor runs the parsing steps
 * once. compareTo first compares up to three leading tokens as integers, then falls back to the
 * token count, and finally to the pre-release label. equals and hashCode use the token array and
 * the label, not the original string.
 */
package com.microchip.packslib.packelements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class Version implements Comparable<Version>{

    private final String versionAsString;
    
    private String[] versionMandatoryTokens;
    private String versionPreReleaseToken;
    private int versionMandatoryTokenLength;
    
    private static final int EXPECTED_MANDATORY_TOKEN_LENGTH = 3;
    
    /**
     * The argument must be non-null, because parsing calls split on it straight away.
     */
    public Version(String version){
        this.versionAsString = version;
        
        initVersionTokens();
        initVersionMandatoryTokenLengths();
    }
    
    private void initVersionTokens(){
        // Order matters: the pre-release text is read from the third token before that token is
        // cut down to its number. Dots after the first "-" belong to the pre-release text
        // ("1.2.3-rc.1"), so only the part before it is split.
        String[] versionAndPreRelease = versionAsString.split("-", 2);
        // Worked example: "1.2.3-rc.1+build" splits into "1.2.3" and "rc.1+build", giving tokens
        // 1, 2 and 3. The next step makes the last token "3-rc.1+build", extractPreReleaseInfo
        // returns "rc.1", and updateVersionPatchToken cuts the token back to "3".
        versionMandatoryTokens = versionAndPreRelease[0].split("\\.");
        if (versionAndPreRelease.length == 2)
            versionMandatoryTokens[versionMandatoryTokens.length - 1] += "-" + versionAndPreRelease[1];
        versionPreReleaseToken = extractPreReleaseInfo();
        updateVersionPatchToken();
    }
    
    /**
     * Only a three-token version can yield a label. Anything after "+" is dropped, so build
     * metadata never takes part in comparison; with no "-" the result is the empty string, never
     * null.
     */
    private String extractPreReleaseInfo(){
         if (versionMandatoryTokens.length == EXPECTED_MANDATORY_TOKEN_LENGTH){
            String[] preReleasePlusMetadata = versionMandatoryTokens[2].split("-");
            
            if (preReleasePlusMetadata.length == 2){
                return preReleasePlusMetadata[1].split("\\+")[0];
            }
        }
        return "";
    }
    
    private void updateVersionPatchToken(){
        if (versionMandatoryTokens.length == EXPECTED_MANDATORY_TOKEN_LENGTH)
            versionMandatoryTokens[2] = versionMandatoryTokens[2].split("-")[0];
    }
    
    private void initVersionMandatoryTokenLengths(){
        versionMandatoryTokenLength = versionMandatoryTokens.length;
    }

    /**
     * Example: 1.2.3 against 1.10.0 compares 1 with 1, then 2 with 10 as integers, giving a
     * negative result; a string comparison would have put "10" before "2".
     */
    @Override
    public int compareTo(Version otherVersion) {
        int result = compareCommonMandatoryTokens(otherVersion);
         
        if (result == 0){
            return compareRemainingTokens(otherVersion);
        }else{
            return result;
        }
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Version other = (Version) obj;
        return Arrays.equals(this.versionMandatoryTokens, other.getVersionMandatoryTokens()) && this.versionPreReleaseToken.equals(other.getVersionPreReleaseToken());
    }

    /**
     * Uses the same two fields as equals, so equal versions hash alike.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 29 * hash + Arrays.deepHashCode(this.versionMandatoryTokens);
        hash = 29 * hash + Objects.hashCode(this.versionPreReleaseToken);
        return hash;
    }
    
    private int compareCommonMandatoryTokens(Version otherVersion){
        // The bound is the smallest of the two token counts and three. For 1.2 against 1.2.3 only
        // two tokens are compared, and tokens after the third are never compared by value.
        for (int index = 0; index < getCommonMandatoryTokenLength(otherVersion); index++){
            String[] otherVersionMandatoryTokens = otherVersion.getVersionMandatoryTokens();
            int result = compareVersionTokens(versionMandatoryTokens[index], otherVersionMandatoryTokens[index]);
            if (result != 0)
                return result;
        }
        
        return 0;
    }
    
    private int getCommonMandatoryTokenLength(Version otherVersion){
        List<Integer> tokenLengthList = new ArrayList<>();
        
        tokenLengthList.add(versionMandatoryTokenLength);
        tokenLengthList.add(otherVersion.getVersionMandatoryTokenLength());
        tokenLengthList.add(EXPECTED_MANDATORY_TOKEN_LENGTH);
        
        return Collections.min(tokenLengthList);
    }
    
    /**
     * Reached only when the common tokens are equal. For 1.2 against 1.2.3 the counts differ, so
     * the longer version is greater; equal counts move on to the pre-release label.
     */
    private int compareRemainingTokens(Version otherVersion){
        if (tokenLengthMismatch(otherVersion)){
            return handleEndOfVersionTokens(otherVersion);
        }else{
            return comparePreReleaseVersionTokens(otherVersion);
        }
    }
    
    private boolean tokenLengthMismatch(Version otherVersion){
        return (versionMandatoryTokenLength != otherVersion.getVersionMandatoryTokenLength());
    }
    
    /**
     * Both tokens are parsed as int, so a token that is not a plain decimal integer makes
     * Integer.parseInt throw NumberFormatException.
     */
    private int compareVersionTokens(String firstVersionToken, String secondVersionToken){
        return Integer.compare(Integer.parseInt(firstVersionToken), Integer.parseInt(secondVersionToken));
    }
    
    private int handleEndOfVersionTokens(Version otherVersion){
        if (otherVersion.getVersionMandatoryTokenLength() < versionMandatoryTokenLength){
            return 1;
        }else if (versionMandatoryTokenLength < otherVersion.getVersionMandatoryTokenLength()){
            return -1;
        }else{
            return 0;
        }
    }
    
    /**
     * Labels compare as plain strings with String.compareTo, character by character and
     * case-sensitive.
     */
    private int comparePreReleaseVersionTokens(Version otherVersion){
        return versionPreReleaseToken.compareTo(otherVersion.getVersionPreReleaseToken());
    }

    public int getVersionMandatoryTokenLength() {
        return versionMandatoryTokenLength;
    }

    public String[] getVersionMandatoryTokens() {
        return versionMandatoryTokens;
    }

    public String getVersionPreReleaseToken() {
        return versionPreReleaseToken;
    }
}
