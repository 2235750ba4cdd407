package com.raldevik.nanoagent.jdbc.utils.sql.parser;

import java.text.ParseException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Reads an SQL statement as the tokens of SqlParserConstants and returns its command form: comments
 * and runs of white space become one space, and every literal becomes a "?" marker, so statements
 * that differ only in their values give the same command. A statement must start with an
 * identifier, "(" or "{" and keep its brackets balanced; an unknown character, an unterminated
 * literal, comment or quoted identifier, or any other text fails with a ParseException.
 */
public class SqlParser implements SqlParserConstants {

    private static final String SYMBOLS = "+-*/%=<>!|&^~.,;:?()[]{}@";

    private static final Set<String> STATEMENT_KEYWORDS = new HashSet<String>(Arrays.asList(
            "SELECT", "INSERT", "UPDATE", "DELETE", "MERGE", "UPSERT", "REPLACE", "WITH", "VALUES", "CALL",
            "EXEC", "EXECUTE", "BEGIN", "DECLARE", "CREATE", "ALTER", "DROP", "TRUNCATE", "RENAME", "COMMENT",
            "GRANT", "REVOKE", "COMMIT", "ROLLBACK", "SAVEPOINT", "RELEASE", "SET", "LOCK", "EXPLAIN", "SHOW",
            "DESCRIBE", "USE"));

    private String text;
    private int pos;
    private int tokenStart;

    public String parse(String sql) throws ParseException {
        text = sql;
        pos = 0;
        StringBuilder command = new StringBuilder();
        StringBuilder brackets = new StringBuilder();
        boolean space = false;
        for (int kind = next(); kind != EOF; kind = next()) {
            int start = tokenStart;
            if (kind == LINE_COMMENT || kind == BLOCK_COMMENT || kind == WHITE_SPACE) {
                space = command.length() > 0;
                continue;
            }
            String image = text.substring(start, pos);
            if (command.length() == 0 && !"(".equals(image) && !"{".equals(image)
                    && !(kind == ID && STATEMENT_KEYWORDS.contains(image.toUpperCase(Locale.ROOT)))) {
                throw new ParseException("A statement cannot start with " + tokenImage[kind] + " " + image, start);
            }
            if (kind == SYMBOL && "([{".indexOf(image) >= 0) {
                brackets.append(")]}".charAt("([{".indexOf(image)));
            } else if (kind == SYMBOL && ")]}".indexOf(image) >= 0) {
                if (brackets.length() == 0 || brackets.charAt(brackets.length() - 1) != image.charAt(0)) {
                    throw new ParseException("Unbalanced " + image, start);
                }
                brackets.setLength(brackets.length() - 1);
            }
            if (space) {
                command.append(' ');
                space = false;
            }
            boolean literal = kind == INTEGER_LITERAL || kind == FLOATING_POINT_LITERAL || kind == STRING_LITERAL;
            command.append(literal ? "?" : image);
        }
        if (brackets.length() > 0) {
            throw new ParseException("Missing " + brackets.reverse(), pos);
        }
        if (command.length() == 0) {
            throw new ParseException("No statement", pos);
        }
        return command.toString();
    }

    /** Reads the next token and returns its kind; the token's text ends at pos. */
    private int next() throws ParseException {
        tokenStart = pos;
        if (pos >= text.length()) {
            return EOF;
        }
        char c = text.charAt(pos);
        if (Character.isWhitespace(c)) {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
            return WHITE_SPACE;
        }
        if (text.startsWith("--", pos)) {
            int end = text.indexOf('\n', pos);
            pos = end < 0 ? text.length() : end;
            return LINE_COMMENT;
        }
        if (text.startsWith("/*", pos)) {
            pos = closing("*/", pos + 2, "comment") + 2;
            return BLOCK_COMMENT;
        }
        if (c == '\'') {
            // a doubled quote stands for one quote inside the literal
            do {
                pos = closing("'", pos + 1, "string literal") + 1;
            } while (pos < text.length() && text.charAt(pos) == '\'');
            return STRING_LITERAL;
        }
        if (c == '"' || c == '`') {
            pos = closing(String.valueOf(c), pos + 1, "quoted identifier") + 1;
            return WEIRD_ID;
        }
        if (isDigit(c) || (c == '.' && pos + 1 < text.length() && isDigit(text.charAt(pos + 1)))) {
            return number();
        }
        if (Character.isLetter(c) || c == '_') {
            while (pos < text.length() && isIdPart(text.charAt(pos))) {
                pos++;
            }
            return ID;
        }
        if (SYMBOLS.indexOf(c) >= 0) {
            pos++;
            return SYMBOL;
        }
        throw new ParseException("Unexpected character '" + c + "' (" + tokenImage[ANYTHING_ELSE] + ")", pos);
    }

    private int number() {
        boolean floating = false;
        pos = digits(pos);
        if (pos < text.length() && text.charAt(pos) == '.') {
            floating = true;
            pos = digits(pos + 1);
        }
        if (pos < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
            int p = pos + 1;
            if (p < text.length() && (text.charAt(p) == '+' || text.charAt(p) == '-')) {
                p++;
            }
            if (p < text.length() && isDigit(text.charAt(p))) {
                floating = true;
                pos = digits(p);
            }
        }
        return floating ? FLOATING_POINT_LITERAL : INTEGER_LITERAL;
    }

    private int digits(int p) {
        while (p < text.length() && isDigit(text.charAt(p))) {
            p++;
        }
        return p;
    }

    private int closing(String end, int from, String what) throws ParseException {
        int i = text.indexOf(end, from);
        if (i < 0) {
            throw new ParseException("Unterminated " + what, tokenStart);
        }
        return i;
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    private static boolean isIdPart(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
    }
}
