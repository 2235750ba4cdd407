/*
 * Pairs an input node with its advice context and renders the node as XML text on demand.
 */
package com.raldevik.nanoagent.bw.bootstrap;

import com.tibco.bw.poa.runtime.AdviceContext;

public class BWInput<I, U, N extends I, A extends I, S, T, X> {
    
    private String content = null;
    private N input;
    private AdviceContext<I, U, N, A, S, T, X> context;

    public BWInput(N input, AdviceContext<I, U, N, A, S, T, X> context){
        this.input = input;
        this.context = context;
    }
    
    /**
     * Serializes through BWUtils.getXml on the first call and caches the text; a null input caches
     * an empty string, so later calls never convert again.
     */
    public String getContent(){
        if (content == null){
            if (input == null){
                content = "";
            }else{
                content = BWUtils.getXml(input, context);
            }
        }
        return content;
    }
    
    public N getInput(){
        return input;
    }
    
    public AdviceContext<I, U, N, A, S, T, X> getContext(){
        return context;
    }
    
}
