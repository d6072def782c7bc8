/*
 * Static helpers that close resources quietly, turn throwables into text, dump point arrays, write
 * an error reply frame to a stream or through a DataOutput, and copy streams with or without a
 * size cap. The single-resource close methods accept null and swallow any exception from close.
 */
package calnovan.utils;

import calnovan.io.Connector;
import calnovan.io.DataInput;
import calnovan.io.DataOutput;
import calnovan.io.Request;

import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;

public class IOUtil {
    /**
     * Each argument is null-checked on its own, so the connector is closed even when resIn is
     * null.
     */
    public static void close(Connector conn, DataInput resIn){
        if(conn != null) conn.close();
        if(resIn != null) resIn.cleanUp();
    }

    public static void close(Connector conn, DataInput resIn, Request req){
        close(conn, resIn);
        if(req != null)  req.cleanUp();
    }

    /**
     * Produces the same text as printStackTrace, decoded with the platform default charset.
     */
    public static String getStackTrace(Throwable e){
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PrintWriter pw = new PrintWriter(bos);
        e.printStackTrace(pw);
        pw.flush();
        return bos.toString();
    }

    /**
     * The message line reads "null" when the throwable has no message; the class name and one line
     * per frame follow.
     */
    public static String getStackTrace2(Throwable e){
        if(e == null) return "No Throwable given.";

        final StringBuilder sb = new StringBuilder(100);
        sb.append(e.getMessage()).append("\n");
        sb.append(e.getClass().getName()).append("\n");
        sb.append(stackTraceToString(e.getStackTrace()));

        return sb.toString();
    }

    /**
     * Each frame becomes "class file method(line)". File name and line come straight from
     * StackTraceElement, so they may print as null or a negative number when unavailable.
     */
    public static String stackTraceToString(StackTraceElement[] se){
        final StringBuilder sb = new StringBuilder(50);
        for(int i=0; i< se.length; i++){
            sb.append(se[i].getClassName() + " ");
            sb.append(se[i].getFileName() + " ");
            sb.append(se[i].getMethodName() + "(");
            sb.append(se[i].getLineNumber() + ")\n");
        }

        return sb.toString();
    }

    /**
     * Two points (1,2) and (3,4) give "1.0,2.0 / 3.0,4.0 / ", with the trailing separator kept.
     */
    public static String dump(Point2D.Double[] spts){
        StringBuilder sb = new StringBuilder();
        for(int x=0;x<spts.length;x++)
            sb.append(spts[x].x+","+spts[x].y).append(" / ");
        return sb.toString();
    }

    /**
     * Builds a big-endian frame: a leading marker byte, a length field of message bytes + 4, a
     * content-header byte, the message length, the bytes, END_OF_RECORD and a final -1 byte. For a
     * 4-byte message that is 15 + 4 = 19 bytes, with 8 in the length field. Messages over 8177
     * bytes overflow the 8192-byte buffer and are rethrown as an IOException.
     */
    public static void sendError(OutputStream out, String msg) throws IOException{
        ByteBuffer buf = ByteBuffer.allocate(8192);
        try{
            buf.order(ByteOrder.BIG_ENDIAN);
            buf.put((byte) 51);
            // Encoded with the platform default charset.
            byte[] b = msg.getBytes();

            //tot-length
            buf.putInt(b.length + 4);
            //content-header
            buf.put((byte) 20);
            buf.putInt(b.length);
            buf.put(b);
            //tail
            buf.putInt(DataInput.END_OF_RECORD);
            buf.put((byte) -1);
            buf.flip();

            byte[] bytes = new byte[buf.remaining()];
            buf.get(bytes);

            out.write(bytes);
            out.flush();
        }
        catch(Exception e){
            throw new IOException(getStackTrace(e));
        }
        finally{
            buf.clear();
            buf = null;
        }
    }

    /**
     * send error by DataOutput
     */
    public static void sendError(SocketChannel sc, String errMsg, DataOutput resOut) throws IOException, Exception{
        // The channel must be registered before anything is written. The header, record and tailer
        // are then written in that order and flushed together.
        resOut.registerChannel(sc);
        resOut.writeHeader( (byte) 51 );
        resOut.setString(1, errMsg);
        resOut.writeRecord();
        resOut.writeTailer();
        resOut.flush();
    }

    /**
     * Copies until read returns -1 and closes neither stream; a read of 0 bytes just loops again.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException{
        byte[] buf = new byte[4096];

        for(int len; (len = in.read(buf)) >= 0; ){
            out.write(buf, 0, len);
        }

        out.flush();
    }

    /**
     * The limit is checked after each chunk is written, so output can pass it by up to one buffer
     * before the throw. With a 5000 limit and two full 4096-byte reads, the second chunk is
     * written, the total is 8192, and only then is the exception thrown.
     */
    public static void copyStream(InputStream in, OutputStream out, long limited) throws IOException{
        byte[] buf = new byte[4096];
        long totLen = 0;
        for(int len=0; ; ){
            if( (len = in.read(buf) ) > -1 ){
                out.write(buf, 0, len);
                totLen += len;

                if(totLen > limited) throw new IOException("Stream size limit exceeded. " + limited);
            }else{
                break;
            }
        }

        out.flush();
    }

    public static void close(OutputStream os){
        if(os == null) return;

        try{
            os.close();
        }
        catch(Exception e){
        }
    }

    public static void close(InputStream is){
        if(is == null) return;

        try{
            is.close();
        }
        catch(Exception e){
        }
    }

    public static void close(Writer w){
        if(w == null) return;

        try{
            w.close();
        }catch(Exception e){
        }
    }

    public static void close(Reader r){
        if(r == null) return;

        try{
            r.close();
        }catch(Exception e){
        }
    }
}
