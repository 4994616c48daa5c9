// Stand-in for the app's server (which can't be had): the paths the app calls and what each does, JDK only.
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The route table and its operations. One line per path under /api/app/:
 * <pre>  path  op  collection  [option ...]</pre>
 * Ops on the named collection of the {@link Store}:
 * <ul>
 * <li>list: the rows that pass the filters, newest key first, paged by pageno/pagerows; data is the
 * array, rowsall/pagenoall/pageno beside it.</li>
 * <li>get: the row found by key (not found: "0003"); without a key option and key parameter, the
 * collection's first row (a settings row), with the request's parameters under it for its
 * templates. update / delete / put (update, or add when missing) / flip (field=f: f becomes 1-f)
 * find rows the same way.</li>
 * <li>add: a new row from the parameters. toggle: add or remove the row {userId, key} (follow,
 * praise, collect); data {state: 1 added, 0 removed}.</li>
 * <li>upload, order, spend: below; any other op is a method of {@link Special}.</li>
 * </ul>
 * Options:
 * <ul>
 * <li>login: without a valid token "0001"; enc: the reply is AES encoded.</li>
 * <li>Finding rows: key=p[:f] (parameter p is field f; key=me: the caller's row); by=p[:f],...
 * (when p is given); where=f:v,...; like=p[:f] (f of the row as answered contains the text); mine=f (f is the caller);
 * others=f (f is not the caller); newer=p:f (f is more than parameter p);
 * in=f:coll.g[.o] (f is the g of one of the caller's rows of coll: its userId, or its o, is the caller);
 * own=t|... (update and delete only where a template t, e.g. f or coll(f).g, is the caller); uid=p (the caller is user p, for the plain paths that send no token); self=p (p not given: the caller);
 * sort=[-]f.</li>
 * <li>Storing: rename=p:f,...; list=f (the request's unnamed list is stored as f); set=f:v,...
 * (v a literal or a template);
 * num=f,... (text stored as a number); file=f (the path of the first uploaded file); each=f (one
 * row per item of the unnamed list, the item as f); log=coll[:f] (get also adds {userId, f: key}
 * to coll, but not for the caller's own row); with=coll (delete also removes coll's rows of a deleted row's key).</li>
 * <li>Answering: +f=template (a field of each answered row); ^f=template (a field beside the list,
 * or of the answered row, computed over the parameters); as=array (data's list becomes data,
 * its other fields go beside it); flat (the row's fields also stand beside data, for callers that
 * read the reply's top level); wrap=f (data {f: row}); msg=f (the message is the row's f);
 * pluck=f (a list of the rows' f); then=path (on success, answer as that path does).</li>
 * <li>Telling: im=n,... (on success, before then=, the IM notices n of the seed's imNotices: see {@link #notify}).</li>
 * </ul>
 * Templates are those of the Store ("=..." or a literal).
 */
final class Api {
    /**
     * The reply codes: OK on success, LOGIN when a login route finds no caller in call, FAILED
     * when owned refuses a row or upload gets no file, GONE when a keyed row is not found, and
     * NO_POINTS when pay refuses the cost in spend.
     */
    static final String OK = "0000", LOGIN = "0001", FAILED = "0002", GONE = "0003", NO_POINTS = "0004";
    /**
     * Parameter names that clean drops. fields, get's settings row and the parameter part of a
     * notice's map all start from clean, so a request cannot write these fields through the
     * generic ops. set= and code such as pay still can.
     */
    private static final java.util.Set<String> NOT_GIVEN = java.util.Set.of("token", "currentTime", "json", "sign",
            "integralCount", "rewardBalance", "vipExpire", "identity", "buyVip", "payStatus", "password");
    /**
     * One {name} in a card text, with no closing brace inside it. fill replaces each one with the
     * value of the template =name, so "{userName} replied" with userName "x" gives "x replied".
     */
    private static final Pattern BRACES = Pattern.compile("\\{([^}]+)}");
    /**
     * Each line is split on runs of whitespace, so no option value can hold a space. The first
     * three words are path, op and collection, with "-" where the op uses none. An option word is
     * cut at its first '=': "+list==list(videos,videoId@videoIds)" names the field list with the
     * template "=list(...)". Likewise "set=remarkName:=remarkName" sets remarkName from the
     * template =remarkName. Bare words such as flat, password or mail are kept with an empty
     * value.
     */
    private static final String ROUTES = """
            account/rewardToCash                       cash            users             login
            account/saveCashAccountInfo                put             cashAccounts      login key=me
            account/selectCashAccount                  get             cashAccounts      login key=me
            account/selectCashPayLog                   list            cashLogs          login mine=userId
            account/selectRewardAccount                get             rewardAccounts    login key=me as=array
            account/selectRewardRecord                 list            rewardRecords     login mine=userId
            advertisement/getAdvertisement             list            adverts           by=adType sort=adId
            apiFileUpload/batchUploadRePath            upload          -                 login
            apiFileUpload/signUploadResultPath         upload          -                 login name=filePath,audUrl
            appAdvert/startShow                        get             startAdverts
            competition/dub/closeCompetition           update          competitions      login own=createId set=status:-1 im=competitionClosed
            competition/dub/commentDub                 score           juryScores        login
            competition/dub/competitionList            competitions    competitions
            competition/dub/competitionSubmit          newCompetition  competitions      login
            competition/dub/createPermit               get             users             login key=me
            competition/dub/delCompetition             delete          competitions      login own=createId
            competition/dub/extensionExpireTime        extend          competitions      login own=createId
            competition/dub/getCompetitionRule         get             competitionRules
            competition/dub/getWinnerInfo              winnerInfo      compDubs
            competition/dub/getWinners                 list            compGroups        enc by=competitionId sort=groupId
            competition/dub/groupDubList               list            compDubs          by=groupId,competitionId
            competition/dub/informJury                 get             juries            login key=juryId im=juryInvite
            competition/dub/inviteJury                 add             juries            login set=status:1 im=juryInvite
            competition/dub/joinCompetition            joinCompetition compUsers         login
            competition/dub/joinCompetitionByNo        joinCompetition compUsers         login
            competition/dub/removeGroupUser            delete          compUsers         login key=userId by=competitionId,groupId
            competition/dub/removeJury                 delete          juries            login key=juryId
            competition/dub/searchJuryUser             list            users             enc like=userName sort=userId
            competition/dub/selectCommentDub           nextDub         compDubs          login
            competition/dub/selectCompetitionById      get             competitions      enc key=competitionId
            competition/dub/selectCompetitionUser      compUsers       compUsers         enc by=competitionId
            competition/dub/selectDub                  list            compDubs          by=competitionId,userId,dubId sort=dubId
            competition/dub/selectGroupVideos          groupVideos     compGroups        +list==list(videos,videoId@videoIds)
            competition/dub/selectJuryInvite           get             juries            key=juryId +userName==competitions(competitionId).createName +headPicture==competitions(competitionId).createHeadPicture
            competition/dub/startCompetition           update          competitions      login own=createId set=status:0 im=competitionStarted
            competition/dub/submitDub                  submitDub       compDubs          login
            competition/dub/updateCompetition          update          competitions      login own=createId set=status:1
            competition/dub/updateGroupVideo           update          compGroups        login key=groupId list=videoIds
            competition/dub/updateJuryStatus           update          juries            login key=juryId mine=userId set=status:0
            course/addVideoComment                     add             courseComments    login
            course/addfavour                           toggle          courseFavours     key=courseId
            course/batchDelUserCourse                  delete          myCourses         login mine=userId key=courseId then=course/myCourses
            course/delUserCourse                       delete          myCourses         login mine=userId key=courseId
            course/getLanguageCourses                  list            courses           by=languageId sort=courseId ^courseId==languageCombinations(languageId).courseId ^title==languageCombinations(languageId).title ^subTitle==languageCombinations(languageId).subTitle ^courseBackground==languageCombinations(languageId).courseBackground
            course/index                               get             courseIndex       enc
            course/myCourses                           list            myCourses         login enc mine=userId
            course/queryCourseVideoCommentList         list            courseComments    by=courseId
            course/selectCombinationDetail             get             combinations      key=courseId
            course/selectCourseById                    get             courses           key=courseId +status==mine(myCourses,courseId).status
            course/selectMyCourseById                  get             myCourses         login enc key=courseId mine=userId +myCourseInfo==courses(courseId) +videoList==list(courseVideos,courseId)
            course/updateCoursePlayLog                 add             coursePlays
            course/vipAddCourse                        vipAdd          myCourses         login
            coursePay/combinationCourseOrderReadyPay   order           orders            login
            coursePay/courseOrderReadyPay              order           orders            login
            coursePay/searchCombinationCoursePrice     get             combinations      key=courseId
            coursePay/searchCourseOrderDetail          get             courses           key=courseId
            dynamic/addComment                         add             dynamicComments   login then=dynamic/commentList im=dynamicComment
            dynamic/addDynamicInform                   add             reports           login set=kind:dynamic
            dynamic/commentList                        list            dynamicComments   by=dynamicId
            dynamic/deleteComment                      delete          dynamicComments   login key=commentId own=createId
            dynamic/deleteDynamic                      delete          dynamics          login key=dynamicId own=createId
            dynamic/saveDynamicCollect                 toggle          dynamicCollects   login key=dynamicId
            element/auditResultSubmit                  update          elementSets       login key=setId mine=auditUserId set=setStatus:0
            element/auditRule                          get             auditRules        flat
            element/auditTasks                         list            elementSets       login enc where=setStatus:-1
            element/elementCreate                      add             elements          login list=rules set=elementStatus:1
            element/getAuditTask                       claim           elementSets       login
            element/getCourse                          get             materialCourse    login enc as=array
            element/myAuditTasks                       list            elementSets       login enc mine=auditUserId
            element/myElements                         list            elements          enc by=userId:createId
            element/selectElementInfo                  get             elements          enc key=elementId
            element/selectElements                     get             elementSets       enc key=setId
            element/selectLanguages                    list            languages         sort=languageId
            element/selectUserElements                 list            elements          login mine=createId
            fm/getIdMap                                idMap           listens           by=channelId
            fm/getListenList                           list            listens           by=languageChannelId:channelId sort=listen_id
            fm/listenDetail                            get             listens           key=listenId:listen_id
            fm/listenShare                             get             listens           key=listenId:listen_id
            group/GroupLabelType                       get             groupLabelIndex   wrap=groupLabelType
            group/addGroupUser                         answerRequest   groupRequests     login
            group/contentReport                        add             reports           login set=kind:group
            group/deleteGroupTask                      delete          groupTasks        login key=taskId
            group/dismissGroup                         delete          groups            login key=groupId own=createId with=groupUsers
            group/expiredGroupTaskList                 groupTasks      groupTasks        login enc by=groupId where=expired:1
            group/gagGroupUser                         update          groupUsers        login key=userId by=groupId
            group/groupDubTaskInfo                     taskProgress    groupTasks        login enc key=matchId:taskId as=array
            group/groupInfo                            get             groups            enc key=groupId wrap=groupInfo
            group/groupTaskInfo                        groupTasks      groupTasks        login enc by=groupId where=expired:0 ^groupUserCount==count(groupUsers,groupId) ^publicPermit==mine(groupUsers,groupId,group_user_state:0) ^userIden==groups(groupId).userIden
            group/groupUserCountLimitUpgrade           update          groups            login key=groupId own=createId set=user_count_limit:500
            group/groupUserList                        list            groupUsers        enc by=groupId sort=groupUserId ^groupOnwerId==groups(groupId).createId ^currentTime==now
            group/insertGroup                          newGroup        groups            login enc
            group/insertGroupTask                      add             groupTasks        login list=videoIds set=expired:0 im=groupTask
            group/insertQualified                      qualified       users             login
            group/insertUserCompleteTask               add             groupTaskDubs     login rename=matchId:taskId im=groupTaskDone
            group/managerSetting                       managers        groupUsers        login enc
            group/myGroups                             list            groups            login enc in=groupId:groupUsers.groupId
            group/quitGroup                            delete          groupUsers        login key=groupId mine=userId
            group/removeGroupUser                      delete          groupUsers        login key=removeUserId:userId by=groupId
            group/requestAddGroup                      add             groupRequests     login set=joinState:2 im=joinRequest
            group/requestGroupUser                     add             groupRequests     login each=sendUserId set=joinState:1 im=groupInvite
            group/squareGroupList                      list            groups            enc by=typeId:groupTypeId like=groupName:group_name
            group/updateGroup                          update          groups            login key=groupId own=createId file=group_path rename=groupName:group_name,groupDesc:group_desc
            group/updateGroupUser                      update          groupUsers        login key=groupId mine=userId rename=groupUserName:group_user_name
            group/userRequestInfo                      get             groupRequests     login enc key=sendUserId:createId by=groupId wrap=userApply
            group/userRequestList                      invitable       follows           login enc
            integral/index                             get             integralIndex     login enc
            integral/integralAmount                    get             integralCosts     login key=businessIden msg=costText
            integral/integralReadyPay                  order           orders            login
            integral/integralSellList                  list            integralPackages  sort=integralId ^title=积分充值 ^price=0.0
            integral/integralUse                       spend           integralItems     login key=itemId cost=itemIntegral
            integral/selectIntegralInfo                list            integralLogs      login enc mine=userId where=kind:in
            integral/selectIntegralUse                 list            integralLogs      login enc mine=userId where=kind:use
            music/addComment                           add             musicComments     login rename=commentText:content im=musicComment
            music/addMusic                             add             musics            login set=auditStatus:1,isRecommend:0
            music/commentPraise                        toggle          musicCommentPraises login key=commentId
            music/delComment                           delete          musicComments     login key=commentId own=userId
            music/delMusic                             delete          musics            login key=musicId own=userId
            music/index                                get             musics            where=auditStatus:0 +list==list(musicComments,musicId,-commentId,14)
            music/musicPlay                            add             musicPlays
            music/musicPraise                          toggle          musicPraises      login key=musicId im=musicPraise
            music/recommendMusic                       update          musics            login key=musicId own=userId set=isRecommend:1
            music/selectCommentList                    list            musicComments     by=musicId
            music/selectMusicById                      get             musics            key=musicId +list==list(musicComments,musicId,-commentId,14)
            music/selectSingerByName                   list            singers           like=singerName
            music/selectpageMusicList                  list            musics            by=auditStatus,userId
            music/selectpageRecommendList              list            musics            where=isRecommend:1
            music/updateForwardCount                   add             musicForwards
            news/detail                                get             news              key=newsId
            prop/decorate/integralBuyFaceSurround      buyPendant      pendants          login im=pendantGiven
            prop/decorate/selectSellFaceSurround       list            pendants          sort=decorateId ^useIden==me.faceSurroundId
            prop/decorate/selectUserFaceSurround       list            userPendants      login mine=userId ^useIden==me.faceSurroundId
            prop/decorate/selectUserFaceSurroundBuyLogs list            pendantLogs       login mine=userId
            prop/decorate/useFaceSurround              usePendant      userPendants      login
            quickLogin/checkToken                      checkToken      users             enc
            quickLogin/login                           login           users             enc
            quickLogin/quickLogin                      noSignIn        -                 enc
            quickLogin/sinaQuickLogin                  noSignIn        -                 enc
            quickLogin/wxQuickLogin                    noSignIn        -                 enc
            selectUserCardLog                          coupons         cards             login mine=userId
            setting/dubShareTemplateIndex              get             shareIndex        login
            setting/getDataListSub                     list            dataItems         sort=dataId
            setting/getDataListSubHtml                 get             dataItems         key=iden
            setting/getShareDubTemplate                list            shareTemplates    login sort=templateId
            setting/selectUserCommentPermit            get             users             login key=me
            setting/setUserCommentPermit               update          users             login key=me
            setting/userFeedback                       add             feedbacks
            setting/v2/checkupdate_2                   get             appUpdates        enc newer=appVersion:version
            sign/userPropDetail                        list            props             login mine=userId
            sign/userTaskList                          list            tasks             login sort=taskId
            speak/activateTopic                        spend           speakTopics       login key=topicId:topic_id cost=integral unlock=topicActivations +list==list(statements,topic_id)
            speak/checkStatementCollect                trial           statementCollects uid=userId by=userId
            speak/index                                list            speakIndex        sort=languageId
            speak/statementCollect                     toggle          statementCollects uid=userId key=statementId:statement_id
            speak/tongueScene                          list            speakScenes       by=languageId sort=scene_id
            speak/tongueStatement                      trial           statements        uid=userId by=topicId:topic_id sort=statement_id
            speak/tongueTopics                         list            speakTopics       by=sceneId:scene_id sort=topic_id ^tip=积分不足时可在积分中心获取
            speak/updatePlayLog                        get             statements        uid=userId key=statementId:statement_id log=playLogs
            user/portrait                              upload          -                 login name=headPortrait me=headPicture
            userStar                                   planet          users             login enc others=userId ^interests==list(interests)
            userStar/searchUser                        planet          users             login enc others=userId
            v2/dynamic/addBlacklist                    put             dynamicBlacklist  login key=userId:blackUserId mine=ownerId
            v2/dynamic/commentReport                   add             reports           login set=kind:dynamicComment
            v2/dynamic/dynamicCollectList              list            dynamics          login in=dynamicId:dynamicCollects.dynamicId
            v2/dynamic/dynamicInfo                     get             dynamics          key=dynamicId
            v2/dynamic/dynamicList                     dynamics        dynamics
            v2/dynamic/dynamicPraise                   toggle          dynamicPraises    login key=dynamicId im=dynamicPraise
            v2/dynamic/dynamicPublish                  publishDynamic  dynamics          login
            v2/dynamic/rmBlacklist                     delete          dynamicBlacklist  login key=userId:blackUserId mine=ownerId
            v2/dynamic/selectUserBlacklist             list            dynamicBlacklist  login enc mine=ownerId
            v2/user/addBlacklist                       put             blacklist         login key=userId:blackUserId mine=ownerId
            v2/user/beforeCancelUser                   get             cancelRequests    login key=me
            v2/user/bindPhone                          phone           users             login password
            v2/user/blacklist                          list            blacklist         login enc mine=ownerId
            v2/user/cancelUser                         cancelUser      cancelRequests    login
            v2/user/changeUserPwd                      changePassword  users             login
            v2/user/checkUserOnForgetPwd               forgotPassword  users             enc
            v2/user/emailSendOnForgetPwd               sendCode        users             mail
            v2/user/fansList                           fans            follows           enc
            v2/user/focus                              toggle          follows           login enc key=userId:followId im=follow
            v2/user/forgetPwdByPhone                   checkResetCode  users
            v2/user/hideVisitorSwitch                  get             visitorSwitches   login key=me
            v2/user/inviteCommentSwitch                get             inviteSwitches    login key=me
            v2/user/register                           register        users
            v2/user/registerSMSSend                    sendCode        users             captcha
            v2/user/rmBlacklist                        delete          blacklist         login key=userId:blackUserId mine=ownerId
            v2/user/saveHideVisitorSwitch              hideVisitor     visitorSwitches   login
            v2/user/saveInviteCommentSwitch            flip            inviteSwitches    login key=me field=switchStatus
            v2/user/savePhoneSmsSend                   sendCode        users             login
            v2/user/saveRemarkName                     put             remarks           login key=userId:remarkUserId mine=userId rename=userId:remarkUserId set=remarkName:=remarkName
            v2/user/saveUserBgImage                    upload          -                 login name=path me=bgImage
            v2/user/saveUserPhone                      phone           users             login
            v2/user/saveUserSimpleInfo                 update          users             login key=me
            v2/user/saveUserTimber                     timbres         users             login
            v2/user/selectUserLevel                    privileges      users             login enc key=me as=array +list==list(privileges)
            v2/user/selectUserRimData                  get             users             login key=me
            v2/user/setNewPassword                     resetPassword   users
            v2/user/smsSendOnForgetPwd                 sendCode        users             reset
            v2/user/statPraise                         statPraise      -                 login
            v2/user/userHome                           get             users             enc key=userId log=visitors:visitedId
            v2/user/validUserPhone                     phone           users             login old
            v2/user/visitorList                        list            visitors          login mine=visitedId
            vipPay/android/searchVipOrderDetail        get             vipPrices         login key=vipType
            vipPay/android/vipOrderReadyPay            order           orders            login
            vipPay/selectVipPrice                      get             vipIndex          as=array
            vshow/DubCommentPraise                     toggle          dubCommentPraises login key=commentId
            vshow/ListenResult                         add             listenResults
            vshow/abstractSearch                       search          videos            enc
            vshow/commentDemo                          list            commentDemos      sort=demoId pluck=content
            vshow/delUserDub                           delete          dubs              login key=dubId own=createId
            vshow/deleteDubComment                     delete          dubComments       login key=commentId own=createId|dubs(dubId).createId
            vshow/dub/selectDubPath                    get             dubs              key=dubId
            vshow/dub/selectUserOtherDub               get             dubs              key=dubId as=array +list==list(dubs,createId,-dubId,10)
            vshow/dub/setDubCover                      cover           dubs              login key=dubId
            vshow/dubCommentList                       list            dubComments       by=dubId ^sofa=0 ^rule=文明评论，友善交流
            vshow/dubCommentSubmit                     add             dubComments       login im=dubComment
            vshow/dubShowList                          list            dubs              uid=userId by=typeId like=videoName,userName
            vshow/expertAuditList                      list            expertRecommends  login enc mine=createId
            vshow/expertRecommend                      add             expertRecommends  login set=auditStatus:1
            vshow/friendDub                            list            dubs              login enc in=createId:follows.followId
            vshow/getUserCollects                      list            videoCollects     login mine=userId
            vshow/hotDubAuditList                      list            hotDubAudits      login enc mine=createId
            vshow/hotDubRecommend                      add             hotDubAudits      login set=auditStatus:1
            vshow/search                               search          videos
            vshow/searchByName                         search          videos
            vshow/selectUserListen                     list            listenResults     by=userId
            vshow/subTitleReport                       add             reports           login set=kind:subTitle
            vshow/userDubList                          list            dubs              enc by=userId:createId,typeId
            vshow/userDubrepresent                     flip            dubs              login key=dubId own=createId field=representIden
            vshow/v2                                   get             dubHome
            vshow/v2/billboard                         get             billboard         enc
            vshow/v2/delDiySubTitle                    delete          diySubTitles      login key=infoId own=userId
            vshow/v2/dubCommentReport                  add             reports           login set=kind:dubComment
            vshow/v2/dubDown                           spend           dubs              login key=dubId cost=downIntegral unlock=dubDowns
            vshow/v2/dubIntiveCommentDeign             reward          dubInvites        login im=reviewTipped
            vshow/v2/dubPraise                         toggle          dubPraises        login key=dubId im=dubPraise
            vshow/v2/dubSubmit                         add             dubs              login
            vshow/v2/exhibitionDubComment              flip            dubs              login key=dubId own=createId field=exhibition
            vshow/v2/indexLikeDub                      list            dubs              login sort=-praiseCount
            vshow/v2/insertShareDub                    add             shareDubs         login file=image
            vshow/v2/inviteCommentDub                  invite          dubInvites        login im=reviewInvite
            vshow/v2/invitedCommentDub                 review          dubInvites        login rename=commentVoice:commentFilePath,length:commentFileLength im=reviewDone
            vshow/v2/likeVideo                         list            videos            sort=-playCount
            vshow/v2/monthActiveUser                   list            users             enc sort=-visitorCount
            vshow/v2/oftenVideo                        list            videos            login enc in=videoId:dubs.videoId.createId
            vshow/v2/pastHotDubList                    list            dubs              enc where=hot:1
            vshow/v2/ruleNameModify                    update          rules             login key=ruleId list=timbers
            vshow/v2/ruleSexModify                     update          rules             login key=ruleId rename=sex:ruleSex
            vshow/v2/searchLabelByName                 list            labels            like=labelName sort=labelId
            vshow/v2/selectCommentInviteUser           list            users             login enc others=userId like=userName sort=userId
            vshow/v2/selectDiySubTitleInfos            list            diySubTitles      login by=videoId
            vshow/v2/selectDubById                     get             dubs              enc key=dubId +sales==list(dubs,videoId,-playCount,3) +rules==list(rules,videoId) +subTitles==list(subTitles,videoId)
            vshow/v2/selectDubInviteCommentInfo        get             dubInvites        login enc key=logId
            vshow/v2/selectDubInviteComments           invites         dubInvites        login
            vshow/v2/selectDubTypeList                 list            dubTypes          sort=typeId
            vshow/v2/selectHotDubList                  list            dubs              enc where=hot:1
            vshow/v2/selectListenVideo                 get             videos            key=videoId +list==list(listenWords,videoId)
            vshow/v2/selectSetById                     get             sets              key=setId +list==list(videos,setId)
            vshow/v2/selectSubTitlesByInfoId           subTitles       subTitles
            vshow/v2/selectTimbers                     get             timberIndex
            vshow/v2/selectUnauditHotDub               list            hotDubAudits      login where=auditStatus:1
            vshow/v2/selectUnauditHotDubByAuditId      get             hotDubAudits      login enc key=auditId +list==list(hotRejectReasons).reason
            vshow/v2/selectUntopHotDubList             list            dubs              login enc where=hot:1,isTop:false
            vshow/v2/selectUserDubBgms                 list            userBgms          login
            vshow/v2/selectVideoById                   get             videos            key=videoId
            vshow/v2/selectpageRewardPraiseList        list            rewardPraises     login mine=userId by=validRecommend
            vshow/v2/subTitleSubmit                    add             diySubTitles      login list=subTitles
            vshow/v2/superiorList                      talents         users             enc
            vshow/v2/superiors                         talents         users             enc
            vshow/v2/timberAuthenticate                get             timberCards       login key=me
            vshow/v2/updateInviteCommentStatus         update          dubInvites        login key=logId mine=commentUserId set=updateTime:=now im=reviewAccepted,reviewDeclined
            vshow/v2/userAuditHotDub                   auditHotDub     hotDubAudits      login im=hotDubPassed,hotDubRejected
            vshow/v2/userRecommendDubList              list            dubs              enc where=recommend:1
            vshow/v2/userRecommendSuperoir             list            users             enc where=recommend:1
            vshow/v2/userTopHotDub                     update          dubs              login key=dubId set=isTop:true
            vshow/v2/videoActivate                     spend           videos            login key=videoId cost=activateIntegral unlock=videoActivations
            vshow/v2/wordTranslate                     get             words             key=word
            vshow/v3/search                            search          videos
            vshow/videoCollect                         toggle          videoCollects     login key=videoId
            vshowJoin/closeDubSponsor                  update          sponsors          login key=sponsorId own=userId set=dubStatus:3
            vshowJoin/deblockJoin                      update          joins             login key=joinId where=dubStatus:3 set=dubStatus:0
            vshowJoin/dubJoinPlaza                     list            sponsors          by=sex:ruleSex,typeId where=dubStatus:0,joinType:1 sort=-updateTime ^types==list(dubTypes)
            vshowJoin/dubJoinSubmit                    take            joins             login key=joinId set=sponsorStatus:0,lockStatus:0,dubStatus:1 im=combineTake,combineComplete
            vshowJoin/dubReady                         dubReady        videos            login
            vshowJoin/dubSponsor                       sponsor         sponsors          login list=partners set=dubStatus:0 num=joinType
            vshowJoin/generateDubProduct               generateDub     sponsors          login im=combineMade
            vshowJoin/inviteAttentionList              fans            follows           login enc
            vshowJoin/inviteDubJoin                    update          joins             login key=joinId rename=inviteUserId:userId set=dubStatus:0 im=combineInvite
            vshowJoin/joinToSimple                     get             sponsors          login key=sponsorId +list==list(subTitles,videoId)
            vshowJoin/lockJoin                         update          joins             login key=joinId set=dubStatus:3
            vshowJoin/rejectJoin                       update          joins             login key=joinId set=dubStatus:4
            vshowJoin/selectDubJoinInfo                get             sponsors          key=sponsorId
            vshowJoin/selectDubSpronsorByVideoId       list            sponsors          enc by=videoId,ruleId ^rules==list(rules,videoId) ^ruleId==ruleId ^ruleName==rules(ruleId).ruleName
            vshowJoin/selectpageUserJoin               myCombines      sponsors          self=userId by=userId
            vshowJoin/topDubSponsor                    update          sponsors          login key=sponsorId own=userId set=updateTime:=now
            """;

    /**
     * A parsed line of ROUTES. login and enc are the two bare flags taken out. opt holds every
     * other option as raw text, keyed by the part before '='. view holds the + fields and top the
     * ^ fields, both already passed through literal: "^price=0.0" is the number 0.0 and "^sofa=0"
     * the number 0, while "=..." stays a template. Both maps keep route order.
     */
    static final class Route {
        String path, op, coll;
        boolean login, enc;
        final Map<String, String> opt = new HashMap<>();
        final Map<String, Object> view = new LinkedHashMap<>();
        final Map<String, Object> top = new LinkedHashMap<>();
    }

    /** One request: its route, parameters, uploads and caller (a users row, or null). */
    static final class Req {
        final Route r;
        /**
         * The parameters as given, not cleaned. This is the very map call received, so the self
         * step writes into it and a then= route sees that value too. matches and toggle read raw
         * values from it; the other ops read cleaned copies made by clean.
         */
        final Map<String, Object> p;
        final List<StubServer.Upload> files;
        /**
         * The caller's users row, set by call before the op runs; null for an anonymous request.
         * upload writes into this map for me=.
         */
        Map<String, Object> me;

        Req(Route r, Map<String, Object> p, List<StubServer.Upload> files) {
            this.r = r;
            this.p = p;
            this.files = files;
        }

        /**
         * The parameter as text, null when it is absent or null, so a numeric value 5 reads as
         * "5".
         */
        String param(String name) {
            Object v = p.get(name);
            return v == null ? null : String.valueOf(v);
        }

        /**
         * The caller's userId, or null without a caller; mine=, others=, toggle and key=me all
         * compare rows with this value.
         */
        Object uid() {
            return me == null ? null : me.get("userId");
        }
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final StubServer server;
    private final Store store;

    /**
     * Builds the route table once from ROUTES. The store and server are kept for the ops, for
     * notify and for the accessors at the end.
     */
    Api(StubServer server, Store store) {
        this.server = server;
        this.store = store;
        for (String line : ROUTES.split("\n")) {
            String[] words = line.trim().split("\\s+");
            // The text block ends with a line break, so the last split line is empty. Trimmed, it
            // splits to one empty word and is skipped here, as any blank line would be.
            if (words.length < 3) continue;
            Route r = new Route();
            r.path = words[0];
            r.op = words[1];
            r.coll = words[2];
            for (int i = 3; i < words.length; i++) {
                String w = words[i];
                int eq = w.indexOf('=');
                // Each option word goes to exactly one place. For example
                // "key=removeUserId:userId" is stored as opt key -> "removeUserId:userId" and
                // split later by keyParam and keyField.
                if (w.equals("login")) r.login = true;
                else if (w.equals("enc")) r.enc = true;
                else if (w.startsWith("+")) r.view.put(w.substring(1, eq), literal(w.substring(eq + 1)));
                else if (w.startsWith("^")) r.top.put(w.substring(1, eq), literal(w.substring(eq + 1)));
                else r.opt.put(eq < 0 ? w : w.substring(0, eq), eq < 0 ? "" : w.substring(eq + 1));
            }
            // put replaces, so a path listed twice keeps its last line.
            routes.put(r.path, r);
        }
    }

    /**
     * The route of a path under /api/app/, or null when ROUTES has no such line.
     */
    Route route(String path) {
        return routes.get(path);
    }

    /** Answers one request with the envelope {"code","message","data", ...}. */
    Map<String, Object> call(Route r, Map<String, Object> params, List<StubServer.Upload> files) {
        // Steps run in a fixed order: caller, the login check, self, the op, notices and then=
        // only on success, and last the flat and as=array reshaping of whatever reply stands by
        // then. Login is checked before the op, so a refused request changes nothing.
        Req q = new Req(r, params, files);
        q.me = caller(q);
        if (r.login && q.me == null) return fail(LOGIN, "请先登录");
        // self=p fills a missing parameter p with the caller's id. vshowJoin/selectpageUserJoin
        // (self=userId by=userId) therefore lists the caller's rows when no userId is sent. For an
        // anonymous request it stores null, param then gives null, and by= filters nothing.
        if (r.opt.containsKey("self") && q.param(r.opt.get("self")) == null) q.p.put(r.opt.get("self"), q.uid());
        Map<String, Object> reply = op(q);
        // data is the answered row for add, update, get and the like, so card templates can read
        // its fields. For list routes data is a list, and the notices then see only the
        // parameters. With wrap= the row sits one level down. A notice whose when fails returns
        // early, and the next name still runs.
        if (OK.equals(reply.get("code")) && r.opt.containsKey("im")) {
            @SuppressWarnings("unchecked") Map<String, Object> row = reply.get("data") instanceof Map ? (Map<String, Object>) reply.get("data") : Map.of();
            for (String name : r.opt.get("im").split(",")) notify(name, q, row);
        }
        // then= answers through another route with the same params and files, replacing this reply
        // whole. That route's own login check, notices, then= and reshaping run inside the nested
        // call. dynamic/addComment adds the comment, sends dynamicComment about it, then answers
        // as dynamic/commentList; the notice runs first, so it sees the added row, not the list.
        if (OK.equals(reply.get("code")) && r.opt.containsKey("then")) {
            reply = call(routes.get(r.opt.get("then")), params, files);
        }
        // data is read after then= and before the reshaping below. flat copies the data map's
        // fields to the top with putIfAbsent, so a row field named code or message never replaces
        // the envelope's.
        Object data = reply.get("data");
        if (r.opt.containsKey("flat") && data instanceof Map) {
            @SuppressWarnings("unchecked") Map<String, Object> fields = (Map<String, Object>) data;
            fields.forEach(reply::putIfAbsent);
        }
        // as=array needs data to be a map holding a list under "list", such as the field +list
        // adds on v2/user/selectUserLevel. data becomes that list, and the other fields move to
        // the top without replacing code or message. The copy leaves the answered row map itself
        // untouched. Data without such a list is left as it is.
        if ("array".equals(r.opt.get("as")) && data instanceof Map && ((Map<?, ?>) data).get("list") instanceof List) {
            @SuppressWarnings("unchecked") Map<String, Object> fields = new LinkedHashMap<>((Map<String, Object>) data);
            reply.put("data", fields.remove("list"));
            fields.forEach(reply::putIfAbsent);
        }
        return reply;
    }

    /**
     * Sends the IM notice name (a row of imNotices) about row, the request's parameters under it:
     * each field of its card is a template over that row (a text's {t} is the value of template t);
     * when (template: template, ...) must all be equal. It goes from from (else the notices account
     * 57107) into group, else to each user of to (a template or a list of them, each a user or a
     * list of users) but the caller.
     */
    @SuppressWarnings("unchecked")
    void notify(String name, Req q, Map<String, Object> row) {
        // Each name in an im= option must be a key of imNotices, since the row's when, card and to
        // are read from it.
        Map<String, Object> notice = store.byKey("imNotices", name);
        // at is the cleaned parameters with the row laid over them, so a row field wins over a
        // parameter of the same name. A parameter dubId "5" becomes 5 through clean and is then
        // replaced by the row's own dubId.
        Map<String, Object> at = clean(q.p);
        at.putAll(row);
        // Each when pair is filled on both sides and compared with Store.same. The first pair that
        // differs returns before anything is sent, to the group or to users.
        for (Map.Entry<String, Object> w : ((Map<String, Object>) notice.getOrDefault("when", Map.of())).entrySet()) {
            if (!Store.same(fill(w.getKey(), at, q), fill(w.getValue(), at, q))) return;
        }
        Map<String, Object> card = new LinkedHashMap<>();
        ((Map<String, Object>) notice.get("card")).forEach((k, t) -> card.put(k, fill(t, at, q)));
        // The card is written once, and the same text goes to the group and to every user.
        String json = Json.write(card);
        // from is filled like any template and turned to text, so a from that fills to null is
        // sent as "null".
        String from = String.valueOf(fill(notice.getOrDefault("from", "57107"), at, q));
        Object group = fill(notice.get("group"), at, q);
        // The group send and the user sends below are independent: a notice with both group and to
        // reaches both.
        if (group != null) server.im.send(from, null, String.valueOf(group), json);
        // Recipients are kept as text in a LinkedHashSet, so a user reached by two templates, as 5
        // and "5", gets one message, in first-found order. Empty values, null and the caller's own
        // id are skipped. A notice without to yields one null and so no user.
        Set<String> users = new LinkedHashSet<>();
        for (Object t : notice.get("to") instanceof List ? (List<Object>) notice.get("to") : Collections.singletonList(notice.get("to"))) {
            Object to = fill(t, at, q);
            for (Object user : to instanceof List ? (List<Object>) to : Collections.singletonList(to)) {
                if (user != null && !String.valueOf(user).isEmpty() && !Store.same(user, q.uid())) users.add(String.valueOf(user));
            }
        }
        // One send per user, with no group.
        for (String user : users) server.im.send(from, user, null, json);
    }

    /**
     * Text holding '{' is a card text: each {t} becomes String.valueOf of the template =t, so a
     * missing value reads "null". quoteReplacement keeps any '$' or '\' in a value from being read
     * as a group reference. Other values, including numbers and lists, go to store.value whole.
     * null stays null without reaching the store.
     */
    private Object fill(Object template, Map<String, Object> row, Req q) {
        if (template instanceof String && ((String) template).contains("{")) {
            return BRACES.matcher((String) template).replaceAll(m -> Matcher.quoteReplacement(String.valueOf(store.value("=" + m.group(1), row, q.me))));
        }
        return template == null ? null : store.value(template, row, q.me);
    }

    private Map<String, Object> caller(Req q) {
        // A token comes first. The tokens row with that token, no reset mark and an expire (epoch
        // milliseconds, which must be a Number) still ahead of now gives the users row of its
        // userId. When the token is missing or fails, a route with uid=p takes user p from the
        // parameters with no token at all. Other routes get null.
        String token = q.param("token");
        if (token != null) {
            Map<String, Object> t = store.find("tokens", "token", token);
            if (t != null && t.get("reset") == null && ((Number) t.get("expire")).longValue() > System.currentTimeMillis()) {
                return store.byKey("users", t.get("userId"));
            }
        }
        String uid = q.r.opt.get("uid");
        return uid == null ? null : store.byKey("users", q.param(uid));
    }

    private Map<String, Object> op(Req q) {
        // Every request on the competitions collection first calls Special.ended with the store,
        // whatever its op, before any rows are read below. Ops not named in the switch are passed
        // to Special.call with this Api.
        if (q.r.coll.equals("competitions")) Special.ended(store);
        switch (q.r.op) {
            case "list": return list(q);
            case "get": return get(q);
            case "add": return add(q);
            case "update": return update(q);
            case "delete": return delete(q);
            case "put": return put(q);
            case "toggle": return toggle(q);
            case "flip": return flip(q);
            case "upload": return upload(q);
            case "order": return order(q);
            case "spend": return spend(q);
            default: return Special.call(this, q.r.op, q);
        }
    }

    // ---------------------------------------------------------------- replies

    static Map<String, Object> ok(Object data) {
        // A reply in the order code, message, data; page and answer add their fields after these.
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", OK);
        reply.put("message", "操作成功");
        reply.put("data", data);
        return reply;
    }

    static Map<String, Object> fail(String code, String message) {
        // A failure has no data key at all, unlike ok(null), which holds one with a null value.
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("message", message);
        return reply;
    }

    // ---------------------------------------------------------------- generic ops

    Map<String, Object> list(Req q) {
        // Rows are filtered without the key and turned into views with the route's + fields before
        // sorting, so sort= may name a view or + field as well as a stored one. With no sort= the
        // collection's key sorts highest first: key dubId sorts as "-dubId". sort=-praiseCount
        // runs high to low, and no sign or '+' runs low to high. List.sort is stable, so equal
        // values keep the order views gave.
        List<Map<String, Object>> rows = store.views(q.r.coll, filter(q, false), q.me, q.r.view);
        String sort = q.r.opt.getOrDefault("sort", "-" + store.key(q.r.coll));
        String field = sort.replaceAll("^[-+]", "");
        rows.sort((a, b) -> (sort.startsWith("-") ? -1 : 1) * Store.compare(a.get(field), b.get(field)));
        return page(q, rows);
    }

    /** ok(the page pageno/pagerows of the answered rows), rowsall/pagenoall/pageno and ^ fields beside. */
    Map<String, Object> page(Req q, List<Map<String, Object>> rows) {
        // A pagerows that is missing, zero or text means no paging and pagenoall 1; a pageno below
        // 1 counts as 1. With 23 rows and pagerows 10, pageno 3 gives the rows at 20, 21 and 22,
        // and pagenoall is (23+9)/10 = 3. pageno 5 gives an empty page while pageno still reads 5.
        // rowsall counts rows before paging, and pluck applies after it.
        int total = rows.size();
        int rowsPer = toInt(q.param("pagerows"), 0);
        int page = Math.max(1, toInt(q.param("pageno"), 1));
        if (rowsPer > 0) rows = rows.subList(Math.min(total, (page - 1) * rowsPer), Math.min(total, page * rowsPer));
        List<Object> shown = new ArrayList<>(rows);
        String pluck = q.r.opt.get("pluck");
        if (pluck != null) shown.replaceAll(row -> ((Map<?, ?>) row).get(pluck));
        Map<String, Object> reply = ok(shown);
        reply.put("rowsall", total);
        reply.put("pagenoall", rowsPer > 0 ? (total + rowsPer - 1) / rowsPer : 1);
        reply.put("pageno", page);
        // The ^ fields are put last and replace rowsall, pagenoall or pageno if one has the same
        // name.
        tops(q, reply);
        return reply;
    }

    private Map<String, Object> get(Req q) {
        Map<String, Object> row;
        // Without key= and without the key parameter this is a settings read. The cleaned
        // parameters are taken, and the first row passing the other filters is laid over them, so
        // stored fields win. If no row passes, the parameters alone are answered and no GONE is
        // given.
        if (!q.r.opt.containsKey("key") && q.param(store.key(q.r.coll)) == null) {
            row = clean(q.p);
            store.rows(q.r.coll).stream().filter(r -> matches(q, r, false)).findFirst().ifPresent(row::putAll);
        } else {
            // A keyed read takes the first matching row. For key=me with no row, it answers a new
            // map holding only the key as the caller's id, which is not stored. Map.of refuses a
            // null value, so this needs a caller; every key=me route in ROUTES has login.
            List<Map<String, Object>> rows = filter(q, true);
            if (rows.isEmpty() && !"me".equals(q.r.opt.get("key"))) return fail(GONE, "内容不存在或已下架");
            row = rows.isEmpty() ? new LinkedHashMap<>(Map.of(store.key(q.r.coll), q.uid())) : rows.get(0);
            // log= adds a row on every read, so repeated reads add repeated rows. The option gains
            // ":" plus the key field before splitting, which supplies the log field when none is
            // named. log=visitors:visitedId becomes "visitors:visitedId:userId", so cf[0] is
            // visitors and cf[1] visitedId. log=playLogs with key field statement_id gives cf[1]
            // statement_id. row != q.me compares identity.
            if (q.r.opt.containsKey("log") && q.uid() != null && row != q.me) {
                String[] cf = (q.r.opt.get("log") + ":" + keyField(q)).split(":");
                Map<String, Object> log = new LinkedHashMap<>();
                log.put("userId", q.uid());
                log.put(cf[1], row.get(keyField(q)));
                store.insert(cf[0], log, q.me);
            }
        }
        return answer(q, row);
    }

    /** ok(the row as answered: the route's fields, then the collection's view, then the ^ fields). */
    Map<String, Object> answer(Req q, Map<String, Object> row) {
        // views gets a one-row list and its only result is taken. msg= reads the unwrapped view
        // even with wrap=, and sets message to null when the field is missing.
        Map<String, Object> out = store.views(q.r.coll, List.of(row), q.me, q.r.view).get(0);
        tops(q, out);
        String wrap = q.r.opt.get("wrap");
        Map<String, Object> reply = ok(wrap == null ? out : new LinkedHashMap<>(Map.of(wrap, out)));
        if (q.r.opt.containsKey("msg")) reply.put("message", out.get(q.r.opt.get("msg")));
        return reply;
    }

    private Map<String, Object> add(Req q) {
        // The collection's key is dropped, so a request cannot choose it; the reply answers the
        // row insert returns.
        Map<String, Object> row = fields(q);
        row.remove(store.key(q.r.coll));
        // each= needs the unnamed list. It stores one row per item, each a copy of the same fields
        // with the item under each, and answers the last. group/requestGroupUser with list [3,4]
        // stores two groupRequests rows, with sendUserId 3 and 4. An empty list inserts nothing
        // and still answers OK with the unstored fields. Without a list, one row is added as
        // usual.
        String each = q.r.opt.get("each");
        if (each != null && q.p.get("list") instanceof List) {
            Map<String, Object> last = row;
            for (Object item : (List<?>) q.p.get("list")) {
                last = new LinkedHashMap<>(row);
                last.put(each, item);
                store.insert(q.r.coll, last, q.me);
            }
            return answer(q, last);
        }
        return answer(q, store.insert(q.r.coll, row, q.me));
    }

    private Map<String, Object> update(Req q) {
        // Only the first matching row changes, and only after owned agrees. Every other parameter
        // sent, including the by= ones, is written onto that row map in place, with no separate
        // store call. key=me with no row is GONE here, unlike in get.
        List<Map<String, Object>> rows = filter(q, true);
        if (rows.isEmpty()) return fail(GONE, "内容不存在或已下架");
        Map<String, Object> row = rows.get(0);
        if (!owned(q, row)) return fail(FAILED, "没有权限");
        Map<String, Object> changes = fields(q);
        // The key field is taken out of the changes, so an update never rewrites a row's key.
        changes.remove(keyField(q));
        row.putAll(changes);
        return answer(q, row);
    }

    private Map<String, Object> delete(Req q) {
        List<Map<String, Object>> rows;
        // Batch form: with an unnamed list and no key parameter, every row passing the other
        // filters whose key field equals some item is removed. course/batchDelUserCourse with list
        // [3,4] removes the caller's myCourses rows of courseId 3 and 4, and then= answers the
        // remaining list. Otherwise every row matching the key is removed, not only the first.
        if (q.p.get("list") instanceof List && q.param(keyParam(q)) == null) {
            List<?> keys = (List<?>) q.p.get("list");
            rows = filter(q, false);
            rows.removeIf(r -> keys.stream().noneMatch(k -> Store.same(r.get(keyField(q)), k)));
        } else {
            rows = filter(q, true);
        }
        if (rows.isEmpty()) return fail(GONE, "内容不存在或已删除");
        // Ownership is checked for every row before any is removed, so one row the caller does not
        // own fails the whole batch with nothing removed.
        for (Map<String, Object> row : rows) {
            if (!owned(q, row)) return fail(FAILED, "没有权限");
        }
        rows.forEach(row -> store.remove(q.r.coll, row));
        String with = q.r.opt.get("with");
        // with= removes rows of the other collection whose field of the same name as this key
        // field matches. group/dismissGroup (key=groupId with=groupUsers) removes every groupUsers
        // row with that groupId.
        if (with != null) rows.forEach(row -> store.rows(with).removeIf(r -> Store.same(r.get(keyField(q)), row.get(keyField(q)))));
        return ok(new LinkedHashMap<>());
    }

    Map<String, Object> put(Req q) {
        // An existing row goes through update, which filters again and checks own=; a new row gets
        // no own= check.
        List<Map<String, Object>> rows = filter(q, true);
        if (!rows.isEmpty()) return update(q);
        Map<String, Object> row = fields(q);
        // A new row takes its key field from the caller for key=me, else from the key parameter,
        // and mine= marks it as the caller's. v2/user/addBlacklist (key=userId:blackUserId
        // mine=ownerId) with userId 7 stores blackUserId 7 and ownerId the caller. The userId
        // parameter also stays in the row, since it is not renamed.
        row.put(keyField(q), "me".equals(q.r.opt.get("key")) ? q.uid() : q.p.get(keyParam(q)));
        String mine = q.r.opt.get("mine");
        if (mine != null) row.put(mine, q.uid());
        return answer(q, store.insert(q.r.coll, row, q.me));
    }

    private Map<String, Object> toggle(Req q) {
        // A row counts as the caller's when its userId is the caller and its key field equals the
        // raw key parameter. The loop returns right after remove, so it never goes on over the
        // list it changed.
        Object value = q.p.get(keyParam(q));
        for (Map<String, Object> row : store.rows(q.r.coll)) {
            if (Store.same(row.get("userId"), q.uid()) && Store.same(row.get(keyField(q)), value)) {
                store.remove(q.r.coll, row);
                return ok(new LinkedHashMap<>(Map.of("state", 0)));
            }
        }
        Map<String, Object> row = fields(q);
        // userId is set after fields, so it is always the caller even when a parameter is named
        // userId. v2/user/focus (key=userId:followId) with userId 9 stores the caller as userId
        // and 9 as followId. For an anonymous request, as course/addfavour allows, userId is null.
        row.put("userId", q.uid());
        row.put(keyField(q), value);
        store.insert(q.r.coll, row, q.me);
        return ok(new LinkedHashMap<>(Map.of("state", 1)));
    }

    private Map<String, Object> flip(Req q) {
        List<Map<String, Object>> rows = filter(q, true);
        // key=me with no row first inserts one holding only the key as the caller's id, so a new
        // user's first switch starts from whatever the view shows for the field.
        if (rows.isEmpty() && "me".equals(q.r.opt.get("key"))) {
            rows = List.of(store.insert(q.r.coll, new LinkedHashMap<>(Map.of(store.key(q.r.coll), q.uid())), q.me));
        }
        if (rows.isEmpty()) return fail(GONE, "内容不存在或已下架");
        Map<String, Object> row = rows.get(0);
        if (!owned(q, row)) return fail(FAILED, "没有权限");
        String field = q.r.opt.get("field");
        // The value is read from the view, so a default the view gives counts, and toInt reads a
        // missing or non-numeric value as 0. Then 1 becomes 0, 0 becomes 1, and any other n
        // becomes 1-n (2 gives -1). Only the stored row is written. field= must be set, since
        // Map.of below refuses a null key.
        row.put(field, 1 - toInt(String.valueOf(store.view(q.r.coll, row, q.me).get(field)), 0));
        return ok(new LinkedHashMap<>(Map.of(field, row.get(field))));
    }

    /** Keeps the uploaded files; data {name: path of the first, list: [{filePath}]}; me=f sets the caller's f. */
    private Map<String, Object> upload(Req q) {
        List<Map<String, Object>> paths = new ArrayList<>();
        // Each upload is saved through server.saveUpload and its path listed, in order.
        for (StubServer.Upload upload : q.files) paths.add(new LinkedHashMap<>(Map.of("filePath", server.saveUpload(upload))));
        // A me= route accepts no file: then the caller's field is removed; otherwise it becomes
        // the first path.
        if (paths.isEmpty() && !q.r.opt.containsKey("me")) return fail(FAILED, "没有收到文件");
        Object first = paths.isEmpty() ? null : paths.get(0).get("filePath");
        if (q.r.opt.containsKey("me")) {
            if (first == null) q.me.remove(q.r.opt.get("me"));
            else q.me.put(q.r.opt.get("me"), first);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        // Each name of name= (default filePath) gets the first path, or "" without one.
        // apiFileUpload/signUploadResultPath answers filePath and audUrl with the same path.
        for (String name : q.r.opt.getOrDefault("name", "filePath").split(",")) data.put(name, first == null ? "" : first);
        data.put("list", paths);
        return ok(data);
    }

    /** An order, created unpaid: the stand-in can't take payments (no Alipay order text). */
    private Map<String, Object> order(Req q) {
        // The row always goes to orders, whatever the route's collection, with the caller as
        // userId and payStatus 0; clean drops any payStatus sent.
        Map<String, Object> row = fields(q);
        row.put("userId", q.uid());
        row.put("payStatus", 0);
        store.insert("orders", row, q.me);
        // The order number is "Z92", then the row's orderId as it reads after insert, then the
        // current milliseconds. It is also put on the row map, and alipayRequest is always empty.
        row.put("order", "Z92" + row.get("orderId") + System.currentTimeMillis());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("order", row.get("order"));
        data.put("alipayRequest", "");
        return ok(data);
    }

    /**
     * Spends points: the row found by key costs its field cost=f (a row of unlock=coll records
     * that it is paid for, once). Short of points: "0004".
     */
    private Map<String, Object> spend(Req q) {
        List<Map<String, Object>> rows = filter(q, true);
        if (rows.isEmpty()) return fail(GONE, "内容不存在或已下架");
        Map<String, Object> row = rows.get(0);
        String unlock = q.r.opt.get("unlock");
        Object key = row.get(keyField(q));
        // paid is true when unlock= names a collection holding a row of this caller with this key,
        // under the same key field name as the item row.
        boolean paid = unlock != null && store.rows(unlock).stream()
                .anyMatch(r -> Store.same(r.get("userId"), q.uid()) && Store.same(r.get(keyField(q)), key));
        // speak/activateTopic on topic_id 4 with integral 30, for a caller with 100 points: the
        // first call charges 30 (leaving 70), logs it and stores {userId, topic_id 4} in
        // topicActivations, and later calls find that mark and charge nothing. Without unlock=, as
        // in integral/integralUse, every call charges. A missing cost field reads 0. The log text
        // is the row's useDesc, else the route path.
        if (!paid) {
            int cost = toInt(String.valueOf(row.get(q.r.opt.get("cost"))), 0);
            if (!pay(q.me, cost, String.valueOf(row.getOrDefault("useDesc", q.r.path)))) return fail(NO_POINTS, "积分不足");
            if (unlock != null) {
                Map<String, Object> mark = new LinkedHashMap<>();
                mark.put("userId", q.uid());
                mark.put(keyField(q), key);
                store.insert(unlock, mark, q.me);
            }
        }
        return answer(q, row);
    }

    /** Takes cost points from user and logs it; false (and nothing taken) when the balance is short. */
    boolean pay(Map<String, Object> user, int cost, String what) {
        // The balance check comes first, so even a zero cost is refused while integralCount is
        // below 0. A zero cost that passes returns without touching the balance or the log. user
        // is changed in place.
        int balance = toInt(String.valueOf(user.get("integralCount")), 0);
        if (balance < cost) return false;
        if (cost == 0) return true;
        user.put("integralCount", balance - cost);
        // kind "use" is what integral/selectIntegralUse lists with where=kind:use. useDesc and
        // businessIden carry the same text.
        Map<String, Object> log = new LinkedHashMap<>();
        log.put("userId", user.get("userId"));
        log.put("kind", "use");
        log.put("count", cost);
        log.put("useDesc", what);
        log.put("businessIden", what);
        store.insert("integralLogs", log, user);
        return true;
    }

    // ---------------------------------------------------------------- filters and fields

    /** The rows of the route's collection that pass its filters (with its key when withKey). */
    List<Map<String, Object>> filter(Req q, boolean withKey) {
        // A new list on each call, so list can sort it and delete's removeIf can prune it without
        // touching the collection's own list.
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : store.rows(q.r.coll)) if (matches(q, row, withKey)) out.add(row);
        return out;
    }

    private boolean matches(Req q, Map<String, Object> row, boolean withKey) {
        // Conditions are checked in turn, and the first failing one returns false. The key is
        // compared with the caller's id for key=me, else with the raw key parameter.
        if (withKey) {
            Object want = "me".equals(q.r.opt.get("key")) ? q.uid() : q.p.get(keyParam(q));
            if (!Store.same(row.get(keyField(q)), want)) return false;
        }
        // by= filters only on parameters that are given and non-empty, so an absent or empty
        // typeId lists every type.
        for (String[] pf : pairs(q.r.opt.get("by"))) {
            String v = q.param(pf[0]);
            if (v != null && !v.isEmpty() && !Store.same(row.get(pf[1]), v)) return false;
        }
        // where= compares with the option's text, such as where=expired:1 against the row's
        // expired.
        for (String[] pf : pairs(q.r.opt.get("where"))) {
            if (!Store.same(row.get(pf[0]), pf[1])) return false;
        }
        // like= reads the row as the view shows it, so it can search a field the view adds; the
        // view is only built when like= is present. Each given pair must contain its text,
        // ignoring case, so vshow/dubShowList with both videoName and userName sent needs both to
        // match.
        Map<String, Object> shown = q.r.opt.containsKey("like") ? store.view(q.r.coll, row, q.me) : row;
        for (String[] pf : pairs(q.r.opt.get("like"))) {
            String v = q.param(pf[0]);
            if (v != null && !v.isEmpty() && !String.valueOf(shown.get(pf[1])).toLowerCase().contains(v.toLowerCase())) return false;
        }
        String mine = q.r.opt.get("mine");
        if (mine != null && !Store.same(row.get(mine), q.uid())) return false;
        if (q.r.opt.containsKey("others") && Store.same(row.get(q.r.opt.get("others")), q.uid())) return false;
        // newer=p:f keeps rows whose f compares above parameter p: setting/v2/checkupdate_2 keeps
        // appUpdates rows with a version above the appVersion sent.
        for (String[] pf : pairs(q.r.opt.get("newer"))) {
            if (Store.compare(row.get(pf[1]), q.param(pf[0])) <= 0) return false;
        }
        // "groupId:groupUsers.groupId" gives cg [groupUsers, groupId] and owner userId, so a group
        // passes when one of the caller's groupUsers rows has its groupId.
        // "videoId:dubs.videoId.createId" takes owner createId, which gives the videos of the
        // caller's dubs. The other collection is scanned once per row tested.
        String in = q.r.opt.get("in");
        if (in != null) {
            String[] fg = in.split(":");
            String[] cg = fg[1].split("\\.");
            String owner = cg.length > 2 ? cg[2] : "userId";
            boolean found = store.rows(cg[0]).stream()
                    .anyMatch(r -> Store.same(r.get(owner), q.uid()) && Store.same(r.get(cg[1]), row.get(fg[0])));
            if (!found) return false;
        }
        return true;
    }

    /** "a:b,c" -&gt; [a,b], [c,c]. */
    private static List<String[]> pairs(String spec) {
        // A null spec gives no pairs, so an absent option filters and sets nothing.
        List<String[]> out = new ArrayList<>();
        if (spec == null) return out;
        for (String part : spec.split(",")) {
            // The split limit of 2 keeps every later ':' in the second part, so "a:b:c" gives [a,
            // b:c].
            String[] pf = part.split(":", 2);
            out.add(new String[]{pf[0], pf.length > 1 ? pf[1] : pf[0]});
        }
        return out;
    }

    private String keyParam(Req q) {
        // The part of key= before ':', else the collection's key. key=me gives "me", which matches
        // and put do not read, since both use the caller's id there.
        String key = q.r.opt.get("key");
        return key == null ? store.key(q.r.coll) : key.split(":")[0];
    }

    private String keyField(Req q) {
        // The part after ':', or key= itself when it has none. With no key= or key=me, the
        // collection's key is used. key=removeUserId:userId reads parameter removeUserId and
        // compares field userId.
        String key = q.r.opt.get("key");
        if (key == null || key.equals("me")) return store.key(q.r.coll);
        return key.contains(":") ? key.split(":")[1] : key;
    }

    private boolean owned(Req q, Map<String, Object> row) {
        // own= lists templates split at '|', each read as "=t" over the stored row, not the view,
        // and any one equal to the caller passes. vshow/deleteDubComment
        // (own=createId|dubs(dubId).createId) lets the comment's author or the dub's author
        // delete.
        String own = q.r.opt.get("own");
        if (own == null) return true;
        for (String t : own.split("\\|")) if (Store.same(store.value("=" + t, row, q.me), q.uid())) return true;
        return false;
    }

    /** The request's values as row fields: renamed, the unnamed list, set=, the uploaded file. */
    Map<String, Object> fields(Req q) {
        // The order matters: rename, then list=, then set=, then num=, then file=.
        Map<String, Object> row = clean(q.p);
        for (String[] pf : pairs(q.r.opt.get("rename"))) {
            if (row.containsKey(pf[0])) row.put(pf[1], row.remove(pf[0]));
        }
        if (q.r.opt.containsKey("list") && row.containsKey("list")) row.put(q.r.opt.get("list"), row.remove("list"));
        // set= templates are read over the row built so far, after renames, and replace any
        // parameter of that name. group/requestAddGroup's set=joinState:2 holds whatever joinState
        // was sent.
        for (String[] pf : pairs(q.r.opt.get("set"))) row.put(pf[0], pf[1].startsWith("=") ? store.value(pf[1], row, q.me) : literal(pf[1]));
        // num= passes text through literal, so "1" becomes 1 and "2.5" becomes 2.5; this is how
        // vshowJoin/dubSponsor stores joinType as a number.
        for (String[] pf : pairs(q.r.opt.get("num"))) if (row.get(pf[0]) != null) row.put(pf[0], literal(String.valueOf(row.get(pf[0]))));
        // file= saves the first upload through server.saveUpload and stores its path; further
        // uploads are not stored by this step.
        if (q.r.opt.containsKey("file") && !q.files.isEmpty()) row.put(q.r.opt.get("file"), server.saveUpload(q.files.get(0)));
        return row;
    }

    /**
     * The parameters without the protocol's own (token, currentTime, json, sign), "$" names and the
     * fields only the server sets (points, money, VIP, payment, password); media URLs become paths
     * (/media/...), whole numbers in *Id fields become numbers.
     */
    static Map<String, Object> clean(Map<String, Object> p) {
        // The result is a new map, and p itself is not changed.
        Map<String, Object> row = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : p.entrySet()) {
            String k = e.getKey();
            Object v = e.getValue();
            if (NOT_GIVEN.contains(k) || k.startsWith("$")) continue;
            // An http or https URL whose path starts at /media/ keeps only that path, dropping the
            // scheme and host.
            if (v instanceof String && ((String) v).matches("https?://[^/]+/media/.*")) v = ((String) v).replaceFirst("https?://[^/]+", "");
            // Any name ending in id or Id, a plain id included, holding one to nine digits becomes
            // an int. Nine digits always fit, so "0123" gives 123, while a ten-digit value stays
            // text.
            if (v instanceof String && k.matches(".*[iI]d") && ((String) v).matches("-?\\d{1,9}")) v = Integer.parseInt((String) v);
            row.put(k, v);
        }
        return row;
    }

    private void tops(Req q, Map<String, Object> into) {
        // ^ fields are read over the raw parameters and the caller, not over a row, and put over
        // fields of the same name. group/groupUserList's ^currentTime==now sets currentTime beside
        // the list.
        for (Map.Entry<String, Object> t : q.r.top.entrySet()) into.put(t.getKey(), store.value(t.getValue(), q.p, q.me));
    }

    /** Option text as a value: whole numbers and decimals as numbers, true/false, else text. */
    static Object literal(String s) {
        // At most nine digits keeps Integer.parseInt from overflowing. "-1" gives -1
        // (set=status:-1), "1234567890" stays text, "0.0" gives the double 0.0 and "true" the
        // boolean. "=now" stays text for the store to read as a template.
        if (s.matches("-?\\d{1,9}")) return Integer.parseInt(s);
        if (s.matches("-?\\d+\\.\\d+")) return Double.parseDouble(s);
        if (s.equals("true") || s.equals("false")) return Boolean.parseBoolean(s);
        return s;
    }

    static int toInt(String s, int otherwise) {
        // Parsed as a double and truncated toward zero: "3.9" gives 3, "-3.9" gives -3 and "1e3"
        // gives 1000. Values past int range clamp to its limits through the cast. null, "null",
        // other text and "NaN" all give otherwise.
        double d = toDouble(s);
        return Double.isNaN(d) ? otherwise : (int) d;
    }

    /** s as a number, NaN when it is none. */
    static double toDouble(String s) {
        // RuntimeException covers both the NumberFormatException for bad text and the
        // NullPointerException that Double.parseDouble throws for null.
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    /**
     * For code handed this Api, as Special.call is in op.
     */
    Store store() {
        return store;
    }

    StubServer server() {
        return server;
    }
}
