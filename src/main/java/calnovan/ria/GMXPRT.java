/*
 * Builds a print preview from a compressed map configuration and a map extent. Container
 * parameters set up the broker connection, database node, owner and index layer. Callers register
 * forms and text variables, then call showPrint or showAddonPrint. Both decode their payloads and
 * fire a "LaunchPrint" command event whose listener runs launchPrint. launchPrint rebuilds the
 * PrintViewPane, loads the configuration, attaches the connector, applies the variables, loads
 * each form from the code base, inserts any add-on shapes and initialises the pane. The extent is
 * cleared after every launch, so each preview needs a new show call.
 */
package calnovan.ria;

import calnovan.geom.Envelope;
import calnovan.io.BrokerConnector;
import calnovan.map.GUIUtil;
import calnovan.print.FormDefine;
import calnovan.print.PrintMapView;
import calnovan.print.PrintViewPane;
import calnovan.print.PrintXMLHandler;
import calnovan.utils.Base64Util;
import calnovan.utils.Debug;
import calnovan.utils.IOUtil;
import calnovan.utils.XMLUtil;
import calnovan.utils.Zip;
import calnovan.view.AddOnArea;
import calnovan.view.AddOnDist;
import calnovan.view.cfg.MapCfg;
import calnovan.view.cfg.MapCfgManager;

import java.awt.BorderLayout;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

public class GMXPRT extends RIA{
    private static final long serialVersionUID = -8856516594302561603L;
    protected PrintViewPane printPane = null;
    /**
     * Passed unchanged to PrintViewPane.init, and null when the "idxLayer" parameter is absent.
     */
    protected String   idxLayer  = "";
    /**
     * Text variables handed to every new pane on launch; a repeated key overwrites the earlier
     * value.
     */
    protected HashMap<String, String> varValues  = new HashMap<String, String>();
    /**
     * Forms are loaded in registration order on each launch, and the list is never cleared.
     */
    protected ArrayList<Form>         prtForms   = new ArrayList<Form>();
    /**
     * One parser is shared by all forms and is reused in turn by loadForm.
     */
    protected PrintXMLHandler parser = new PrintXMLHandler();
    /**
     * Set by each show call and reset to null in launchPrint's finally block.
     */
    protected Envelope env  = null;
    protected String   xml  = null;
    /**
     * A null value means a plain print, so initAddonShape returns without adding shapes.
     */
    protected String   addon= null;
    protected BrokerConnector mgrConn  = null;
    protected String   dbNode = "";
    /**
     * Replaced by the "owner" parameter when it is present, and set as the config's user name.
     */
    protected String   owner  = "_geomex";

    public GMXPRT(){
        super();
    }

    /**
     * A key equal to "watermark_url", ignoring case, is resolved against the code base, so
     * "img/wm.png" becomes the code base URL followed by img/wm.png; if that fails the raw value
     * is stored. Other keys are stored as given.
     */
    public void addTextValues(String k, String v){
        if(k.equalsIgnoreCase("watermark_url")){
            try{ v = new URL(getCodeBase(), v).toString(); } catch(Exception e){ Debug.debug(IOUtil.getStackTrace(e)); }
        }

        varValues.put(k, v);
    }

    /**
     * Pairs a display name with a file name that loadForm looks up under the code base's forms/
     * folder.
     */
    class Form{
        String name;
        String file;

        public Form(String n, String f){
            name = n;
            file = f;
        }
    }

    public void addPrintForm(String name, String file){
        prtForms.add(new Form(name, file));
    }

    /**
     * Each payload is URL-decoded as UTF-8, Base64-decoded, unzipped, then read as UTF-8 text. A
     * failure in either step is only logged.
     */
    public void showAddonPrint(String xml, String addon,
            double minx, double miny, double maxx, double maxy){
        env  = new Envelope(minx, miny, maxx, maxy);
        try{ this.xml = new String(Zip.unzip(Base64Util.base64Decode(
                        URLDecoder.decode(xml,"UTF-8")) ),"UTF-8"); } catch(Exception e){ Debug.debug(IOUtil.getStackTrace(e)); }
        try{ this.addon = new String(Zip.unzip(Base64Util.base64Decode(
                        URLDecoder.decode(addon,"UTF-8")) ),"UTF-8"); } catch(Exception e){ Debug.debug(IOUtil.getStackTrace(e)); }

        // The print is not started here; the listener runs launchPrint when the fired event is
        // handled.
        MapActionListener cmd = new MapActionListener() {
            public void actionPerformed(MapActionEvent event) {
                launchPrint();
            }
        };
        fireCmdEvent(new MapActionEvent(cmd, "LaunchPrint", "LaunchPrint"));
    }

    public void showPrint(String xml, double minx, double miny, double maxx, double maxy){
        env  = new Envelope(minx, miny, maxx, maxy);
        // Cleared so add-on shapes from an earlier showAddonPrint are not drawn on a plain print.
        this.addon = null;
        try{ this.xml = new String(Zip.unzip(Base64Util.base64Decode(
                        URLDecoder.decode(xml,"UTF-8")) ),"UTF-8"); } catch(Exception e){ Debug.debug(IOUtil.getStackTrace(e)); }

        MapActionListener cmd = new MapActionListener() {
            public void actionPerformed(MapActionEvent event) {
                launchPrint();
            }
        };
        fireCmdEvent(new MapActionEvent(cmd, "LaunchPrint", "LaunchPrint"));
    }

    private FormDefine loadForm(Form f){
        InputStream   is = null;
        FormDefine fd = null;

        try{
            is = new URL(getCodeBase(), "forms/" + f.file).openStream();
            XMLUtil.parseSAX(is, parser);
            fd = new FormDefine(f.name, parser.getType(), parser.getDocObject());
        }
        catch(Exception e){
            showError(IOUtil.getStackTrace(e));
        }
        finally{
            IOUtil.close(is);
        }

        return fd;
    }

    protected void launchPrint() {
        try {
            // a new print replaces the previous preview (else its pane stays and takes the clicks)
            if (printPane != null) this.getContentPane().remove(printPane);
            printPane  =  new PrintViewPane();
            this.getContentPane().setLayout(new BorderLayout());
            this.getContentPane().add(printPane, BorderLayout.CENTER);
            setVisible(true);

            // The configuration comes from the XML decoded by the last show call.
            MapCfg cfg    = new MapCfg();
            cfg.loadCfg(xml);

            // Images for the configuration are loaded with the node and connector before the
            // connector is ensured and set on the config.
            loadImages(cfg, dbNode, mgrConn);
            MapCfgManager.ensureConnector(cfg, mgrConn);

            cfg.setUserName(owner);
            cfg.setMgrConnector(dbNode, mgrConn);

            // Lays out the content pane again after the new preview pane was added.
            validate();

            // Any variable values are applied to the pane before the forms are loaded and the pane
            // is initialised.
            if (varValues != null){
                printPane.setDocVarValue(varValues);
            }

            FormDefine[] fd = new FormDefine[prtForms.size()];
            for(int x=0; x< fd.length; x++) fd[x] = loadForm(prtForms.get(x));

            // Add-on shapes go into the pane's print view before the pane is initialised with
            // forms, configuration and extent.
            initAddonShape();
            initPrint(fd, cfg, env);

            validate();
        } catch (Exception e) {
            showError(IOUtil.getStackTrace(e));
        }
        finally {
            // Runs whether or not the launch succeeded, so a repeat launch without a new show call
            // passes a null extent.
            env = null;
            requestFocus();
        }
    }

    /**
     * Only direct children named AddOnArea or AddOnDist, ignoring case, are turned into visible
     * shapes; other elements are ignored. If fromXML returns null, the following call throws, the
     * catch shows the error, and the remaining children are skipped.
     */
    protected void initAddonShape(){
        // plain prints carry no add-on shapes
        if(addon == null) return;

        PrintMapView mapView = printPane.getPrintView();
        try{
            Element root   = XMLUtil.parseDOM(new ByteArrayInputStream(addon.getBytes("UTF-8")));
            Element[] child= XMLUtil.getChildElements(root);

            for(int x=0; x< child.length; x++){
                String nodeName = child[x].getNodeName();
                if(nodeName.equalsIgnoreCase("AddOnArea")){
                    AddOnArea area = AddOnArea.fromXML(child[x]);
                    area.setVisible(true);
                    mapView.insertAddOnShape(area);
                }else if(nodeName.equalsIgnoreCase("AddOnDist")){
                    AddOnDist dist = AddOnDist.fromXML(child[x]);
                    dist.setVisible(true);
                    mapView.insertAddOnShape(dist);
                }
            }
        }
        catch(Exception e){
            showError(IOUtil.getStackTrace(e));
        }

    }

    protected void initPrint(FormDefine[] f, MapCfg cfg, Envelope env){
        try{
            printPane.init(f, cfg, env, idxLayer);
        }
        catch(Exception e){
            showError(IOUtil.getStackTrace(e));
        }
    }

    /**
     * "path" is split on ':'. Part 0 goes through parseURL to give the broker URL, part 1 is
     * passed to BrokerConnector, and part 2 becomes dbNode. A missing parameter or fewer than
     * three parts throws, and the catch only shows the error.
     */
    protected void setInitParams(){
        try{
            String[] path  = getParameter("path").split(":");
            String url     = parseURL(path[0]);
            dbNode         = path[2];
            if (getParameter("owner") != null) owner = getParameter("owner");
            idxLayer       = getParameter("idxLayer");
            mgrConn  = new BrokerConnector("geomex", new URL(url), path[1]);
        }
        catch(Exception e){
            showError(IOUtil.getStackTrace(e));
        }
    }

    protected int getLoadingBarMaximum(){
        return 1;
    }

    /**
     * Points GUIUtil's icon lookup at the icons/ folder under the code base.
     */
    public void start(){
        Debug.debug("GMXPRT start..");
        try{
            URL imageBase = new URL(getCodeBase(), "icons/");
            GUIUtil.setImageBase(imageBase);
        }
        catch(Exception e){
            showError(IOUtil.getStackTrace(e));
        }
    }

    /**
     * The current preview's layers and map configuration are released in separate try blocks, so a
     * failure in the first does not skip the second.
     */
    public void destroy() {
        super.destroy();
        Debug.debug("GMXPRT destory..");

        if (printPane != null) {
            try { printPane.getPrintView().clearLayers(); } catch(Exception e){}
            try { printPane.getPrintView().getMapCfg().destroy(); } catch(Exception e){}
        }
    }

}
