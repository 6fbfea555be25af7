/*
 * Exposes a W3C DOM node to script code as a JS object. Property reads arrive through getTable,
 * which maps a fixed set of keys to DOM lookups. Every node handed back to script is wrapped again
 * through wrap, which asks the VM to build a new voltmx.net.DOMDocument around it. Child lists and
 * attribute maps come back as LuaTables. The element-only navigation keys skip text, comment and
 * other non-element nodes.
 */
package com.solvavo.api.net;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class DOMDocument extends KonyJSObject{
    // Wraps a DOM node in a JS-side DOMDocument; a null node is logged and yields null.
    public static DOMDocument wrap(Node node) {
        if(node != null) {
            return (DOMDocument) KonyJSVM.createJSObject("voltmx.net.DOMDocument", new Object[] { node });
        }
        Exception e = new Exception();
        KonyApplication.getInstance().log(2, "DOMDocument", Log.getStackTraceString(e));
        return null;
    }
	private Node node=null;
	public DOMDocument(Object value,long ptr){
		node=(Node)value;
		handle=ptr;
	}
	@Override
	public Object getTable(Object key) {
		// Interning lets the chain compare keys with == against string literals. Any key not
		// listed falls through and returns null.
		String key_s=((String)key).intern();
		if(key_s=="nodeName"){
			return node.getNodeName();
		}else if(key_s=="documentElement"){
			return getDocumentElement2();
		}else if(key_s=="textContent"){
			return node.getTextContent();
		}else if(key_s=="firstElementChild"){
			// The first child may be a whitespace text node. For "<a> <b/></a>" the first child of
			// a is a text node, so firstElementFrom steps on to b.
			return DOMDocument.wrap(firstElementFrom(node.getFirstChild()));
		}else if(key_s=="nextElementSibling"){
			return DOMDocument.wrap(firstElementFrom(node.getNextSibling()));
		}else if(key_s=="parentNode"){
			return DOMDocument.wrap(node.getParentNode());
		}else if(key_s=="childNodes"){
			Object tmp=new LuaTable();
			LuaTable list=(LuaTable)tmp;
			NodeList nodelist=node.getChildNodes();
			if(nodelist!=null){
				int sz=nodelist.getLength();
				for(int i=0;i<sz;i++){
					list.add(wrap(nodelist.item(i)));
				}
			}
			return tmp;
		}else if(key_s=="attributes"){
			Object tmp=new LuaTable();
			LuaTable list=(LuaTable)tmp;
			NamedNodeMap nodelist = null;
			// For a Document, the root element's attributes are listed, because the Document node
			// itself carries none.
			if (node instanceof Document) {
				nodelist=((Document)node).getDocumentElement().getAttributes();
			} else if (node instanceof Element) {
				nodelist=node.getAttributes();
			}
			if(nodelist!=null){
				int sz=nodelist.getLength();
				for(int i=0;i<sz;i++){
					Attr attr = (Attr)(nodelist.item(i));
					// Each attribute becomes a name-to-value entry in the table rather than a
					// wrapped node.
					list.setTable(attr.getName(), attr.getValue());
				}
			}
			return tmp;
		}
		return null;
	}
	// Returns n or the first following sibling that is an element, or null if there is none.
	private static Node firstElementFrom(Node n){
		while(n!=null && n.getNodeType()!=Node.ELEMENT_NODE){
			n=n.getNextSibling();
		}
		return n;
	}
	private DOMDocument getDocumentElement2(){
		DOMDocument dom=null;
		try{
		  if(node instanceof Document){
			  dom=(DOMDocument.wrap(((Document) node).getDocumentElement()));
		  }
		}catch (Exception e) {
			KonyApplication.getInstance().log(2, "DOMDocument", Log.getStackTraceString(e));
		}
		return dom;
	}
	
	/**
	 * DOMDocumentLibrary calls this for getElementsByTagName. A node that is neither a Document
	 * nor an Element yields an empty table.
	 */
	final LuaTable getElementsByTagName2(String tagname){
		NodeList nodelist = null;
		if(node instanceof Document){
		  nodelist=((Document)node).getElementsByTagName(tagname);
		} else if(node instanceof Element){
		  nodelist=((Element)node).getElementsByTagName(tagname);
		}
		LuaTable list= new LuaTable();
		if(nodelist!=null){
			int sz=nodelist.getLength();
			for(int i=0;i<sz;i++){
				list.add(wrap(nodelist.item(i)));
			}
		}
		return list;
		
	}
	
	

}
