/*
 * Decodes a line-based message stream, a start line, header lines and an optional body, with a
 * small state machine in which each state reads one line or one body from a Source and returns the
 * state to use for the next call. The caller must keep the returned Decode and pass it the same
 * Source and message list on each call, starting from createReader(). A finished Message is
 * appended to the list when the header block ends with no length or when the body arrives.
 * NothingToReadException signals that the Source returned null, and the state to resume from is
 * the one that threw.
 */
package com.selrovel.protocol.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.Message;
import unnamed.Request2;
import unnamed.RequestFlags;
import unnamed.Response2;
import unnamed.ZipUtils;

public abstract class Decode implements Constants {

    public abstract Decode read(Source source, List<Message> messages) throws NothingToReadException;

    public static interface Source {
        String readLine();

        byte[] readBytes(int length);
    }

    /**
     * Parsing always begins by waiting for a start line; no headers or length are carried over
     * from an earlier message.
     */
    public static Decode createReader() {
        return new StartLineReader();
    }

    /**
     * Implicitly used by StartLineReader, which holds no start line, no headers and a zero length.
     */
    private Decode() {
        this(null, new ArrayList<String>(), 0, false);
    }

    private Decode(final String startLine, final List<String> headers, final int l, final boolean zipped) {
        this.startLine = startLine;
        this.headers = headers;
        this.length = l;
        this.zipped = zipped;
    }

    /**
     * Used for messages that ended without a body, so the body size is recorded as zero and no
     * unzip is tried.
     */
    static Message buildMessage(final String startLine, final List<String> headers) {
        return buildMessage(startLine, headers, false, null);
    }

    /**
     * A start line beginning with "LWP " becomes a request holding the rest of the line; any other
     * start line must parse as an integer response code, otherwise Integer.valueOf throws
     * NumberFormatException.
     */
    static Message buildMessage(final String startLine, final List<String> headers, final boolean zipped, byte[] body) {
        // The header size begins at the start line's length, and each header adds its name and
        // value lengths plus 2; for example, "LWP /a" (6) with header "k:v" gives 6 + 1 + 1 + 2 =
        // 10.
        int h = startLine.length();
        Message message;
        if (startLine.startsWith("LWP "))
            message = new Request2(startLine.substring("LWP ".length()));
        else
            message = new Response2(Integer.valueOf(startLine));
        Map<String, List<String>> hs = message.getHeaders();

        for (String s : headers) {
            // The limit of 2 keeps any later colons inside the value, and repeated names append to
            // one value list.
            String[] split = s.split(":", 2);
            List<String> values = hs.get(split[0]);
            if (values == null)
                values = new ArrayList<String>();
            values.add(split[1]);
            hs.put(split[0], values);
            h += split[0].length() + split[1].length() + 2;
        }
        message.attr(RequestFlags.HEADER_SIZE).set(h);
        if (body == null || body.length <= 0) {
            message.attr(RequestFlags.BODY_SIZE).set(0);
        } else {
            // The body size is the length received on the wire, taken before any unzip.
            message.attr(RequestFlags.BODY_SIZE).set(body.length);
            if (zipped) {
                message.setHeader("zip", "true");
                try {
                    message.setHeader("x-len-before", String.valueOf(body.length));
                    body = ZipUtils.unzip(body);
                    message.setHeader("x-len-after", String.valueOf(body.length));
                } catch (IOException e) {
                    // An unzip failure is rethrown unchecked, so it escapes read() instead of
                    // being reported as NothingToReadException.
                    throw new RuntimeException(e);
                }
            }
            message.payload = body;
        }
        return message;
    }

    protected final String startLine;
    /**
     * HeaderReader passes this same list on to each next state and appends to it, so all states of
     * one message share it.
     */
    protected final List<String> headers;
    protected final int length;
    protected final boolean zipped;

    /*
     * Waits for the first non-empty line and takes it as the start line.
     */
    static final class StartLineReader extends Decode {
        @Override
        public Decode read(final Source ib, final List<Message> messages) throws NothingToReadException {
            Decode decode = this;
            final String line = ib.readLine();
            if (line == null)
                throw new NothingToReadException();
            // A blank line returns this same reader, so any number of blank lines between messages
            // is skipped.
            if (line.length() == 0) {
                // blank lines before a start line are skipped
            } else
                decode = new HeaderReader(line);
            return decode;
        }
    }

    /*
     * Reads header lines until an empty line; "len:" and "zip:" lines set the body length and compression.
     */
    static final class HeaderReader extends Decode {
        public HeaderReader(final String startLine) {
            this(startLine, new ArrayList<String>(), 0, false);
        }

        public HeaderReader(final String startLine, final List<String> headers, final int l, final boolean zipped) {
            super(startLine, headers, l, zipped);
        }

        @Override
        public Decode read(final Source ib, final List<Message> messages) throws NothingToReadException {
            Decode decode;
            final String line = ib.readLine();
            if (line == null)
                throw new NothingToReadException();
            else if (line.length() == 0) {
                // A zero length, either absent or "len:0", ends the message at the blank line
                // without reading a body.
                if (this.length == 0) {
                    messages.add(buildMessage(this.startLine, this.headers));
                    decode = new StartLineReader();
                } else
                    decode = new BodyReader(this.startLine, this.headers, this.length, this.zipped);

            } else {
                // The text after "len:" is parsed as it stands, with no trimming; "len:" and
                // "zip:" lines are consumed here and never stored as headers.
                Integer l = line.startsWith("len:") ? Integer.parseInt(line.substring(4)) : null;
                if (l != null)
                    decode = new HeaderReader(startLine, headers, l, zipped);
                else {
                    // Boolean.parseBoolean treats anything except "true", in any case, as false.
                    Boolean z = line.startsWith("zip:") ? Boolean.parseBoolean(line.substring(4)) : null;
                    if (z != null)
                        decode = new HeaderReader(startLine, headers, length, z);
                    else {
                        headers.add(line);
                        decode = new HeaderReader(startLine, headers, length, zipped);
                    }
                }
            }
            return decode;
        }
    }

    /*
     * Reads a body of the announced length and emits the complete message.
     */
    static final class BodyReader extends Decode {
        public BodyReader(final String startLine, final List<String> headers, final int l, final boolean zipped) {
            super(startLine, headers, l, zipped);
        }

        @Override
        public Decode read(final Source ib, final List<Message> messages) throws NothingToReadException {
            Decode decode;
            // The whole announced length is requested in one call; a null result means the body is
            // not yet available.
            final byte[] body = ib.readBytes(this.length);
            if (body == null)
                throw new NothingToReadException();
            else {
                messages.add(buildMessage(this.startLine, this.headers, this.zipped, body));
                decode = new StartLineReader();
            }
            return decode;
        }
    }

    public static class NothingToReadException extends Exception {

        @Override
        public synchronized Throwable fillInStackTrace() {
            return this;
        }
    }

}
