/*
 * Merges a fetched page of items into an existing list without duplicates, for four entity types
 * matched by id. addAll chooses the type-specific add method from the class's simple name. Each
 * add method walks the source list and first calls the matching has method. On an id match, that
 * method removes the old element, puts the new one at the top or bottom, and returns true, so the
 * add method skips its own insert. Items not yet present go to index 0 for TOP and to the end for
 * any other type value.
 */
package com.fenvavo.run.entity.manager;

import com.fenvavo.run.dao.KSGroup;
import com.fenvavo.run.dao.KSUserInfo;
import com.fenvavo.run.entity.GroupActivity;
import com.fenvavo.run.entity.GroupNotice;

import java.util.ArrayList;
import java.util.List;

public class EntityAddManager {
    /**
     * Created lazily on the first getInstance call; the manager keeps no per-list state, so every
     * caller shares the one instance.
     */
    private static EntityAddManager _instance;

    public static EntityAddManager getInstance() {
        if (_instance == null) {
            _instance = new EntityAddManager();
        }
        return _instance;
    }

    /**
     * 表示从最下面加载
     */
    public static int BOTTOM = 2;
    /**
     * 表示从顶部加载
     */
    public static int TOP = 1;

    public void addAll(List list, List source, Class clazz, int type) {
        if (list == null) {
            list = new ArrayList();
        }
        // A null source changes nothing. Dispatch compares Class.getSimpleName against the four
        // literal names, so any other class is ignored without error.
        if (source != null) {
            switch (clazz.getSimpleName()) {
                case "GroupNotice":
                    addNotice(list, source, type);
                    break;
                case "GroupActivity":
                    addActivity(list, source, type);
                    break;
                case "KSUserInfo":
                    addUserInfo(list, source, type);
                    break;
                case "KSGroup":
                    addGroup(list, source, type);
                    break;
            }
        }
    }

    /**
     * Example with TOP, list [A, B] and source [C, B2], where B2 has the same groupid as B. C has
     * no match and goes to index 0, giving [C, A, B]. B2 matches B, so B is removed and B2 is put
     * at 0, giving [B2, C, A]. With TOP the source order is therefore reversed at the head of the
     * list.
     */
    public void addGroup(List list, List<KSGroup> source, int type) {
        for (KSGroup group : source) {
            if (hasGroup(list, group, type) == false) {
                if (type == EntityAddManager.TOP) {
                    list.add(0, group);
                } else {
                    list.add(group);
                }
            }
        }
    }

    public void addNotice(List list, List<GroupNotice> source, int type) {
        for (GroupNotice notice : source) {
            if (hasNotice(list, notice, type) == false) {
                if (type == EntityAddManager.TOP) {
                    list.add(0, notice);
                } else {
                    list.add(notice);
                }
            }

        }
    }

    public void addActivity(List list, List<GroupActivity> source, int type) {
        for (GroupActivity activity : source) {
            if (hasActivity(list, activity, type) == false) {
                if (type == EntityAddManager.TOP) {
                    list.add(0, activity);
                } else {
                    list.add(activity);
                }
            }

        }
    }

    public void addUserInfo(List list, List<KSUserInfo> source, int type) {
        for (KSUserInfo info : source) {
            if (hasUserInfo(list, info, type) == false) {
                if (type == EntityAddManager.TOP) {
                    list.add(0, info);
                } else {
                    list.add(info);
                }
            }

        }
    }

    /**
     * List elements whose groupid is null are skipped, so they never match, and a group with a
     * null id never matches anything and is always inserted. The method returns right after
     * removing and re-adding, so the for-each iterator never advances over the changed list.
     */
    public boolean hasGroup(List<KSGroup> list, KSGroup group, int type) {
        for (KSGroup g : list) {
            if (g.getGroupid() != null) {
                if (g.getGroupid().equals(group.getGroupid())) {
                    list.remove(g);
                    if (type == EntityAddManager.TOP) {
                        list.add(0, group);
                    } else {
                        list.add(group);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike hasGroup, there is no null guard here: every notice already in the list must have a
     * non-null noticeid, or the equals call throws.
     */
    public boolean hasNotice(List<GroupNotice> list, GroupNotice notice, int type) {
        for (GroupNotice n : list) {
            if (n.getNoticeid().equals(notice.getNoticeid())) {
                list.remove(n);
                if (type == EntityAddManager.TOP) {
                    list.add(0, notice);
                } else {
                    list.add(notice);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Same rule as hasNotice: every activity already in the list needs a non-null activityid. It
     * also returns right after changing the list, so the iterator is not used again.
     */
    public boolean hasActivity(List<GroupActivity> list, GroupActivity activity, int type) {
        for (GroupActivity a : list) {
            if (a.getActivityid().equals(activity.getActivityid())) {
                list.remove(a);
                if (type == EntityAddManager.TOP) {
                    list.add(0, activity);
                } else {
                    list.add(activity);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Null userids in the list are skipped, as in hasGroup, so a user with a null id is always
     * inserted as new.
     */
    public boolean hasUserInfo(List<KSUserInfo> list, KSUserInfo info, int type) {
        for (KSUserInfo k : list) {
            if (k.getUserid() != null) {
                if (k.getUserid().equals(info.getUserid())) {
                    list.remove(k);
                    if (type == EntityAddManager.TOP) {
                        list.add(0, info);
                    } else {
                        list.add(info);
                    }
                    return true;
                }
            }
        }
        return false;
    }
}
