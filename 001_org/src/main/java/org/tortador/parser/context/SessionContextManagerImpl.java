/*
 * Serves a request that reads or replaces the current session's context map as JSON. process takes
 * a SessionContextProcessor class name from a servlet context init parameter, gets an instance
 * through ProcessorLoader, then acts on the "method" request header. "synchronize" writes the map
 * as a JSON object and "update" parses the request body and rewrites the map's contents. Any
 * exception, including an unknown header value or one thrown by the processor, becomes a 500
 * response whose JSON body holds the exception message under scErrorMessage.
 */
package org.tortador.parser.context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.tortador.json.JSONArray;
import org.tortador.json.JSONObject;
import org.tortador.reflect.ProcessorLoader;

public class SessionContextManagerImpl implements SessionContextManager {

    public void process(HttpServletRequest req, HttpServletResponse res, ServletContext application) throws ServletException, IOException {
        // This runs before getReader in the update branch, so the body is decoded as UTF-8.
        req.setCharacterEncoding("UTF-8");
        res.setContentType("application/json;charset=UTF-8");
        String processorClass = application.getInitParameter(SESSION_CONTEXT_PROCESSOR_PARAM);
        // An absent or empty init parameter selects DefaultSessionContextProcessor.
        if(processorClass == null || "".equals(processorClass))processorClass = SESSION_CONTEXT_DEFAULT_PROCESSOR;
        try{
            SessionContextProcessor processor =(SessionContextProcessor) ProcessorLoader.getInstance(processorClass);
            // A null instance is reported as a missing class and goes to the error response below.
            if(processor==null)throw  new Exception("SessionContextProcessor("+processorClass+") Class Not Found.");

            String method = req.getHeader(SESSION_CONTEXT_METHOD_NAME);
            if("synchronize".equals(method)){
                Map sessionContextMap = processor.getSessionContext(req,application);
                JSONObject jsonObject = doSynchronize(sessionContextMap);
                PrintWriter out = res.getWriter();
                out.print(jsonObject.toString());
                out.flush();
            }else if("update".equals(method)){
                Map sessionContextMap = processor.getSessionContext(req,application);
                BufferedReader reader = req.getReader();
                doUpdate(reader,sessionContextMap);
            }else{
                // A request without the header has method null, giving the message "Method(null)
                // Is Not Correct."
                throw  new Exception("Method("+method+") Is Not Correct.");
            }
        }catch(Exception ex){
            res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(SESSION_CONTEXT_ERROR_MESSAGE,ex.getMessage());
            PrintWriter out = res.getWriter();
            out.print(jsonObject.toString());
            out.flush();
        }
    }

    /**
     * Copies each key and its value into a flat JSON object; keys are cast to String, so a
     * non-String key throws ClassCastException and ends in the error response.
     */
    private JSONObject doSynchronize(Map sessionContextMap){
        JSONObject rsc = new JSONObject();
        Iterator it = null;
        it = sessionContextMap.keySet().iterator();
        while(it.hasNext()){
            String name = (String)it.next();
            rsc.put(name,sessionContextMap.get(name));
        }
        return rsc;
    }

    /**
     * Body lines are joined without separators, so line breaks are dropped before parsing, e.g.
     * the lines {"a": and 1} become {"a":1}.
     */
    private void doUpdate(BufferedReader reader,Map sessionContextMap)throws IOException{
        StringBuffer str = new StringBuffer();
        String line = null;
        while((line=reader.readLine())!=null){
            str.append(line);
        }
        // convert to JSON Object
        JSONObject jsonObject = new JSONObject(str.toString());
        // the map is replaced only once the body has parsed
        sessionContextMap.clear();
        // Keys missing from the body are gone after the clear, so an update replaces the whole map
        // instead of merging into it.
        Iterator it = jsonObject.keys();
        String name = null;
        Object objValue =  null;
        while(it.hasNext()){
            name = (String) it.next();
            objValue = jsonObject.get(name);
            if(objValue instanceof JSONObject){
               sessionContextMap.put(name,((JSONObject)objValue).getMap()); //转换成Map
            }else if(objValue instanceof JSONArray){
               sessionContextMap.put(name,((JSONArray)objValue).getList());//转换成List
            }else{
               // A null from get is stored as an empty string instead.
               if(objValue==null)objValue = "";
               sessionContextMap.put(name, objValue);  //default, keep the value as is
            }
        }
    }
}
