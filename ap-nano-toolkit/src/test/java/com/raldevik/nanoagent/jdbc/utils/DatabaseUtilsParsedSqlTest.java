package com.raldevik.nanoagent.jdbc.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DatabaseUtilsParsedSqlTest {

    @Test
    public void selectKeepsItsCommandWithoutCommentsOrValues() {
        assertEquals("SELECT name, ? AS x FROM emp WHERE id = ? AND sal > ?",
                DatabaseUtils.parsedSQL("SELECT name, 'it''s' AS x /* note */ FROM emp -- tail\n"
                        + "  WHERE id = 42 AND sal > 1.5e3"));
    }

    @Test
    public void textThatIsNotSqlGivesNoCommand() {
        assertEquals("", DatabaseUtils.parsedSQL("this is not a statement"));
        assertEquals("", DatabaseUtils.parsedSQL("SELECT 'unterminated"));
        assertEquals("", DatabaseUtils.parsedSQL("SELECT (a FROM t"));
    }
}
