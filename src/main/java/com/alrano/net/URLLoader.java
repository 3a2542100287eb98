/*
 * Fetches a URL with a GET through Task.run, stores the body in data, then fires EVENT_COMPLETE
 * with that body as the value.
 */
package com.alrano.net;

import com.alrano.event.EventHandler;
import com.alrano.util.net.HttpClient;
import com.alrano.util.thread.Task;

public class URLLoader {
    public URLLoader() { }

    public EventHandler EVENT_COMPLETE = new EventHandler();
    public String data;

    public void load(String urlRequest) {
        Task.run(new Task.ITaskVoidMethod() {
            @Override
            public void execute() {
                // doGet returns null for a non-200 status or a failure, and the listeners still
                // receive that null.
                URLLoader.this.data = HttpClient.doGet(urlRequest);
                URLLoader.this.EVENT_COMPLETE.execute(this, URLLoader.this.data);
            }
        });
    }
}
