package core.study.common.page;

/**
 * The page helper a note page keeps.
 */
public class PageHelper {
}
