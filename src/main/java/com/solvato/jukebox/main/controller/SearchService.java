/*
 * Runs a keyword search on a JavaFX background thread. Each start or restart builds a new Task
 * that publishes and logs a status message, then returns what JukeboxManager.search yields as the
 * Service's value. The keyword is fixed for the life of the instance.
 */
package com.solvato.jukebox.main.controller;

import com.solvato.id3.FileArchiveFile;

import java.util.List;
import java.util.logging.Logger;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

public class SearchService extends Service<List<? extends FileArchiveFile>> {

    private String keyword;

    private Logger logger = Logger.getLogger(this.getClass().getName());

    public SearchService(String keyword) {
        this.keyword = keyword;
    }

    @Override
    protected Task<List<? extends FileArchiveFile>> createTask() {
        Task<List<? extends FileArchiveFile>> task = new Task<List<? extends FileArchiveFile>>() {
            @Override
            protected List<? extends FileArchiveFile> call() throws Exception {
                updateMessage(String.format("Searching for %s", keyword));
                logger.info(String.format("Searching for %s", keyword));
                return JukeboxManager.getInstance().search(keyword);
            }
        };

        return task;
    }
}
