/*
 * Holds one user entry: index, parent index, creator id, picture id, id kind, name and a reminder
 * flag. compareTo orders entries by name. Each name is passed through CharacterParser.getSelling
 * and the results are compared letter by letter, so the sort never reads the raw names directly.
 * equals and hashCode work over a wider set of fields than compareTo, so two entries can sort as
 * equal without being equal.
 */
package com.ixnezo.clib;

import android.text.TextUtils;

import com.ixnezo.utils.CharacterParser;

import java.io.Serializable;

public class HtlUserManageStat implements Comparable<HtlUserManageStat>, Serializable {
    public boolean is_close_stat_reminder;
    public short index;
    public short pindex;
    public short create_id;
    public byte pic_id;
    public byte id_type;
    public static final byte TYPE_ID_NONE = 0;
    public static final byte TYPE_ID_ADMIN = 1;
    public static final byte TYPE_ID_NORMAL = 2;
    public static final byte TYPE_ID_FORCE = 3;
    public String name;
    
    /**
     * Non-negative bytes pass through unchanged. Negative bytes have 0xff added, which lifts them
     * into a positive int range for display and hashing.
     */
    public int pic_id_byte2Int(){
        int ret;
        if(pic_id<0){
            ret=(int)(pic_id+0xff);
        }else{
            ret=(int)pic_id;
        }
        return ret;
    }
    
    /**
     * A zero on either side never matches. Otherwise the ids match when they are equal, or when
     * this create_id with mask 0xF3FF applied (clearing bits 10 and 11) equals the argument. For
     * example, create_id 0x0C05 masks to 0x0005 and so matches 5.
     */
    public boolean createEqual(short createId){
        boolean ret = true;
        if(create_id==0||createId==0){
            ret = false;
        }else if(create_id!=createId && (create_id & 0xF3FF) != createId){
            ret = false;
        }
        return ret;
    }

    @Override
    public String toString() {
        // The picture id is printed in its converted int form. id_type is not printed.
        return "HtlUserManageStat [is_close_stat_reminder="
                + is_close_stat_reminder + ", index=" + index + ", pindex="
                + pindex + ", create_id=" + create_id + ", pic_id="
                + pic_id_byte2Int() + ", name=" + name + "]";
    }

    /**
     * Entries with an empty name sort before named ones. Two unnamed entries sort by descending
     * index. Two named entries compare their getSelling strings one uppercased character at a time
     * over the shorter length. Any character outside A-Z becomes "#", and "#" sorts after every
     * letter. When one string is a prefix of the other, the shorter one comes first.
     */
    @Override
    public int compareTo(HtlUserManageStat another) {
        int result = 0;
        if(TextUtils.isEmpty(another.name)&&!TextUtils.isEmpty(name)){
            result=1;
        }else if(!TextUtils.isEmpty(another.name)&&TextUtils.isEmpty(name)){
            result=-1;
        }else if(TextUtils.isEmpty(another.name)&&TextUtils.isEmpty(name)){
            // The index subtraction is negated. For example, index 5 against index 3 gives -2, so
            // the higher index sorts first.
            result=-(index-another.index);
        }else if(!TextUtils.isEmpty(another.name)&&!TextUtils.isEmpty(name)){
            CharacterParser characterParser = CharacterParser.getInstance();
            String selling = characterParser.getSelling(name);
            String otherSelling = characterParser.getSelling(another.name);
            // Only the shorter length is walked, so substring never runs past the end of either
            // string.
            int tempSize=selling.length();
            if(tempSize>otherSelling.length()){
                tempSize=otherSelling.length();
            }
            for(int i=0;i<tempSize;i++){
                String thisString ;
                String otherString;
                if((i+1)==tempSize){
                    thisString = selling.substring(i, i+1).toUpperCase();
                    otherString = otherSelling.substring(i, i+1).toUpperCase();
                }else{
                    thisString = selling.substring(i, i+1).toUpperCase();
                    otherString = otherSelling.substring(i, i+1).toUpperCase();
                }
                // Digits and any other non-letters all collapse to "#", so such characters compare
                // equal to each other.
                if (thisString.matches("[A-Z]")) {
                    thisString = thisString.toUpperCase();
                } else {
                    thisString = "#";
                }
                
                if (otherString.matches("[A-Z]")) {
                    otherString = otherString.toUpperCase();
                } else {
                    otherString = "#";
                }
                
                // Mixing "#" with a letter settles the order at once. For example, "1AB" sorts
                // after "AB" because "#" follows "A".
                if("#".equals(thisString)&&!"#".equals(otherString)){
                    result=1;
                    break;
                }else if(!"#".equals(thisString)&&"#".equals(otherString)){
                    result=-1;
                    break;
                }
                int t = thisString.compareTo(otherString);
                if(t!=0){
                  result=t;
                  break;
                }
            }
            // If all compared characters match, the longer string goes after, so "AB" sorts before
            // "ABC".
            if(result==0){
                if(selling.length()>otherSelling.length()){
                    result=1;
                }else if(selling.length()<otherSelling.length()){
                    result=-1;
                }
            }
        }else {
            result=index-another.index;
        }
        
        return result;
    }

    /**
     * Mixes the same fields that equals checks, and leaves out id_type as equals does. The same
     * pic_id byte always converts to the same int, so equal objects get equal hashes.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + create_id;
        result = prime * result + index;
        result = prime * result + (is_close_stat_reminder ? 1231 : 1237);
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + pic_id_byte2Int();
        result = prime * result + pindex;
        return result;
    }

    /**
     * Compares create_id, index, the reminder flag, name, pic_id and pindex in that order. id_type
     * is never compared.
     */
    @Override
    public boolean equals(Object obj) {
        boolean ret =true;
        if (this == obj){
            return ret;
        }
        if (obj == null){
		     ret = false;
        }else if (getClass() != obj.getClass()){
		     ret = false;
        }else{
        	HtlUserManageStat other = (HtlUserManageStat) obj;
        	 if (create_id != other.create_id){
     		     ret = false;
             }else if (index != other.index){
     		     ret = false;
             }else if (is_close_stat_reminder != other.is_close_stat_reminder){
     		     ret = false;
             }else{
            	// name is compared null-safely. A mismatch returns false at once instead of going
            	// through ret.
            	if (name == null) {
            		if (other.name != null){
            			return false;
            		}
            	} else if (!name.equals(other.name)){
            		  return false;
            	}
            	if (pic_id != other.pic_id){
     		         ret = false;
                 }else if (pindex != other.pindex){
     		         ret = false;
                 }
             }
        }
		return ret;
	}
}
