/*
 * Mutable holder pairing a dub type code with a list of string-keyed maps that carry line timing.
 * The getters and setters read and write the two fields with no checks.
 */
package com.melnelix.z92waiyu.show.model;

import java.util.List;
import java.util.Map;

public class DraftsBoxCombineEntity {
    private  int dubType;//	配音类型
    /**
     * The setter stores the caller's list reference, so later changes to that list show through
     * here.
     */
    private List<Map<String,String>> ruleInfo; //	台词时间

    public int getDubType() {
        return dubType;
    }

    public List<Map<String, String>> getRuleInfo() {
        return ruleInfo;
    }

    public void setDubType(int dubType) {
        this.dubType = dubType;
    }

    public void setRuleInfo(List<Map<String, String>> ruleInfo) {
        this.ruleInfo = ruleInfo;
    }

    @Override
    public String toString() {
        return "DraftsBoxCombineEntity{" +
                "dubType=" + dubType +
                ", ruleInfo=" + ruleInfo +
                '}';
    }
}
