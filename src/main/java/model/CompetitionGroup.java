/*
 * Holds one group of a competition being created: a name, a medal count kept as text, and lists of
 * awards and videos.
 */
package model;

import com.melnelix.z92waiyu.competition.modle.AwardInfo;
import com.melnelix.z92waiyu.txIM.model.SelectedVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建大赛时的一个分组：组名、奖项、比赛视频和证书（奖牌）数量。
 */
public class CompetitionGroup {
    private String name;
    private final ArrayList<AwardInfo> awards = new ArrayList<>();
    private final List<SelectedVideo> videos = new ArrayList<>();
    private String medalCount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The lists are final and returned as they are, so callers add and remove awards and videos
     * through these getters.
     */
    public ArrayList<AwardInfo> getAwards() {
        return awards;
    }

    public List<SelectedVideo> getVideos() {
        return videos;
    }

    public String getMedalCount() {
        return medalCount;
    }

    public void setMedalCount(String medalCount) {
        this.medalCount = medalCount;
    }
}
