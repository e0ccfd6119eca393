/*
 * Saves search history entries in the shared ObjectBox store and reads them back either all at
 * once, by exact content, or as the most recent nine.
 */
package com.calrevan.app.database;

import com.calrevan.app.bean.SearchHistory;
import com.calrevan.app.bean.SearchHistory_;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.query.Query;

import java.util.ArrayList;
import java.util.List;

/**
 *  描述: 搜索记录
 */

public class SearchHistoryDB implements IBaseDB<SearchHistory> {
    @Override
    public void insertOrUpdate(SearchHistory model) {
        // No lookup is made first, so equal content can be stored twice unless the caller checks
        // queryByContent.
        getBox().put(model);
    }

    @Override
    public List<SearchHistory> queryAll() {
        List<SearchHistory> all = getBox().getAll();
        if (all == null) all = new ArrayList<>();
        return all;
    }

    public List<SearchHistory> queryLastNines() {
        Box<SearchHistory> box = getBox();
        Query<SearchHistory> query = box.query().orderDesc(SearchHistory_.lastUseTimeMillion).build();
        // Sorted newest first by lastUseTimeMillion, find(0, 9) skips none and takes at most nine:
        // with 12 entries the 9 newest come back, with 4 all 4 do.
        List<SearchHistory> searchHistories = query.find(0, 9);                      // 最近的9条
        return searchHistories;
    }

    public SearchHistory queryByContent(String content) {
        Box<SearchHistory> box = getBox();
        Query<SearchHistory> query = box.query().equal(SearchHistory_.content, content).build();
        SearchHistory searchHistory = query.findFirst();
        return searchHistory;
    }

    @Override
    public void delete(SearchHistory model) {
        getBox().remove(model);
    }

    @Override
    public BoxStore getBoxStore() {
        return BoxStoreInstance.getInstance().getBoxStore();
    }

    @Override
    public Box<SearchHistory> getBox() {
        return getBoxStore().boxFor(SearchHistory.class);
    }
}
