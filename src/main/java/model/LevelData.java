package model;

import net.HttpResult;

/** A level's data as the server sent it. */
public class LevelData extends HttpResult {
}
