/*
 * Stand-in for the Facebook SDK's Response: an error, or the graph object that answers.
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

    private final GraphObject graphObject;
    private final String error;

    Response(GraphObject graphObject, String error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    /**
     * This is a plain message, not the SDK's FacebookRequestError.
     */
    public String getError() {
        return error;
    }

    public GraphObject getGraphObject() {
        return graphObject;
    }
}
