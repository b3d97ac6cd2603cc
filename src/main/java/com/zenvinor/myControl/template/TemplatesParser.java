/*
 * Builds the application's Template array from the R.xml.templates resource with a pull parser.
 * Parse dispatches each event to handlers that share state: tagStack holds the open elements,
 * currentTemplate and pointList collect one template, and currentPoint receives the numeric text
 * of the coordinate, size and typemask tags. A template or point is kept only if it validates at
 * its end tag. Parsing errors are logged and the templates completed so far are returned, and the
 * resource parser is closed in all cases.
 */
package com.zenvinor.myControl.template;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.zenvinor.myControl.R;
import com.zenvinor.myControl.android.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TemplatesParser
{
    XmlResourceParser xp;
    ArrayList<AppTemplates.Template> templateList;
    ArrayList<AppTemplates.Point> pointList;
    AppTemplates.Template currentTemplate;
    AppTemplates.Point currentPoint;

    /**
     * XML element names; FromValue returns null for any other name.
     */
    private enum Tags {
        TEMPLATE("template"),
        POINT("point"),
        GROUP("group"),
        HELP("help"),
        XCOORD("x-coord"),
        YCOORD("y-coord"),
        WIDTH("width"),
        HEIGHT("height"),
        TYPEMASK("typemask");

        private final String tag;

        Tags(String s) {
            tag = s;
        }

        public static Tags FromValue(String s) {
            Tags t=null;
            for (Tags tags : Tags.values()) {
                if (tags.toString().equals(s)) {
                    t = tags;
                    break;
                }
            }
            return (t);
        }

        public String toString() {
            return tag;
        }
    }

    /**
     * Holds one entry per open element, null for unknown names, so every end tag pops exactly what
     * its start tag pushed.
     */
    Stack<Tags> tagStack = new Stack<>();

    /**
     * Returns the templates whose end tag was reached and that passed isValid. templateList is
     * created on the START_DOCUMENT event, so the final toArray depends on that event having been
     * seen.
     */
    public AppTemplates.Template[] Parse(Context context) {
        int eventType;

        xp = context.getResources().getXml(R.xml.templates);

        try
        {
            eventType = xp.next();

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch(eventType)
                {
                    case XmlPullParser.START_DOCUMENT:
                        processStartDocument();
                        break;
                    case XmlPullParser.START_TAG:
                        processStartTag();
                        break;
                    case XmlPullParser.TEXT:
                        processText();
                        break;
                    case XmlPullParser.END_TAG:
                        processEndTag();
                        break;
                    case XmlPullParser.END_DOCUMENT:
                    default:
                        break;
                }

                eventType = xp.next();
            }
        }
        catch (IOException e) {
            Logger.Error(e.toString());
        } catch (XmlPullParserException e) {
            Logger.Error(e.toString());
        } catch (NullPointerException e) {
            Logger.Error(e.toString());
        }
        finally {
            xp.close();
        }

        return templateList.toArray(new AppTemplates.Template[templateList.size()]);
    }

    private void processStartDocument() {
        templateList = new ArrayList<>();
    }

    private void processStartTag() {
        String name = xp.getName();

        // Pushed before dispatch so the handlers and later text events see this tag as current.
        tagStack.push(Tags.FromValue(name));

        Tags currentTag = getCurrentTag();

        // unknown tags are pushed as null and ignored
        if (currentTag == null)
            return;

        switch(currentTag)
        {
            case TEMPLATE:
                processStartTemplate();
                break;
            case POINT:
                processStartPoint();
                break;
            case GROUP:
                processStartGroup();
                break;
            case HELP:
                processStartHelp();
                break;
            case XCOORD:
            case YCOORD:
            case WIDTH:
            case HEIGHT:
            default:
                break;
        }

    }

    /**
     * A template without an id is not started, leaving the previous currentTemplate and pointList
     * in place.
     */
    private void processStartTemplate() {
        String id = xp.getAttributeValue(null, "id");
        String version = xp.getAttributeValue(null, "version");

        if (id != null && !id.isEmpty()) {
            currentTemplate = new AppTemplates.Template(id, version);
            pointList = new ArrayList<>();
        }
    }

    private void processStartPoint() {
        String id = xp.getAttributeValue(null, "id");

        if(id != null && !id.isEmpty())
            currentPoint = new AppTemplates.Point(id);
    }

    /**
     * group and help point currentPoint at the template's own group or help Point so the
     * coordinate tags inside land there; they must appear inside a started template and are never
     * added to pointList.
     */
    private void processStartGroup() {
        currentTemplate.group = new AppTemplates.Point("group");
        currentPoint = currentTemplate.group;
    }

    private void processStartHelp() {
        currentTemplate.help = new AppTemplates.Point("help");
        currentPoint = currentTemplate.help;
    }

    private void processEndTag() {
        Tags currentTag = getCurrentTag();

        if (currentTag != null) {
            switch(currentTag)
            {
                case TEMPLATE:
                    processEndTemplate();
                    break;
                case POINT:
                    processEndPoint();
                    break;
                case GROUP:
                    processEndGroup();
                    break;
                case HELP:
                    processEndHelp();
                    break;
                case XCOORD:
                case YCOORD:
                case WIDTH:
                case HEIGHT:
                default:
                    break;
            }
        }

        // Popped after handling so the end handlers still see their own tag on top.
        tagStack.pop();
    }

    /**
     * A template with an unknown id or no points is not added and stays current until the next
     * template start replaces it.
     */
    private void processEndTemplate() {
        currentTemplate.setPoints(pointList.toArray(new AppTemplates.Point[pointList.size()]));

        if (currentTemplate.isValid())
        {
            templateList.add(currentTemplate);
            currentTemplate = null;
        }
    }

    /**
     * A point missing geometry outside a vision template is dropped; validity is judged with the
     * enclosing template's version.
     */
    private void processEndPoint() {
        if (currentPoint.isValid(currentTemplate.version)) {
            pointList.add(currentPoint);
            currentPoint = null;
        }
    }

    private void processEndGroup() {
        currentPoint = null;
    }

    private void processEndHelp() {
        currentPoint = null;
    }

    /**
     * Whitespace between child tags arrives while the parent tag is current and falls to the
     * default branch. Values are read as decimal ints; typemask is an OR of TypeMask bits, for
     * example 513 for ANALOG|INPUT.
     */
    private void processText() {
        String str = xp.getText();
        Tags currentTag = getCurrentTag();

        // unknown tags are pushed as null and their text is ignored
        if (currentTag == null)
            return;

        switch(currentTag)
        {
            case XCOORD:
                currentPoint.xCoord = Integer.valueOf(str);
                break;
            case YCOORD:
                currentPoint.yCoord = Integer.valueOf(str);
                break;
            case WIDTH:
                currentPoint.width = Integer.valueOf(str);
                break;
            case HEIGHT:
                currentPoint.height = Integer.valueOf(str);
                break;
            case TYPEMASK:
                currentPoint.typemask = Integer.valueOf(str);
                break;
            case TEMPLATE:
            case POINT:
            case GROUP:
            case HELP:
            default:
                break;
        }
    }

    private Tags getCurrentTag()
    {
        return tagStack.peek();
    }
}
