/*
 * Draws a 3x3 grid of dots in the largest centred square that fits inside the padding and turns a
 * drag across it into an ordered list of cells. Touch events go to detectAndAddHit, which marks
 * cells in drawn, appends them to pattern and fills in a skipped middle cell; the listener hears
 * of the start, each added cell, a clear and the finished pattern. onDraw paints from that same
 * state in the current DisplayMode, with a line to the finger only while a pattern is in progress.
 */
package com.norvomex.module.locks.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norvomex.module.locks.container.Preference;

import java.util.ArrayList;
import java.util.List;

/**
 * 图案密码的3x3点阵: the finger joins cells; on lifting it the listener gets the cells in order.
 * With Preference.isHidePath() set, neither the path nor the touched cells are drawn (a wrong
 * pattern then shows as red dots).
 */
public class LockPatternView extends View {

    private static final int COLOR_DOT = 0xFF9E9E9E;
    private static final int COLOR_PATH = 0xFF2196F3;
    private static final int COLOR_WRONG = 0xFFCC0000;

    /**
     * One cell of the grid; there is one instance per cell, so cells compare by identity.
     */
    public static class Cell {
        final int row;
        final int column;

        /**
         * Filled once in the static block, so of() returns the same object for each row and
         * column; an index outside 0..2 throws ArrayIndexOutOfBoundsException.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    CELLS[r][c] = new Cell(r, c);
                }
            }
        }

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        static Cell of(int row, int column) {
            return CELLS[row][column];
        }
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    private OnPatternListener listener;
    /**
     * Never more than 9 cells, since drawn blocks repeats; listeners get this same list object,
     * which the next touch-down empties.
     */
    private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
    /**
     * Mirrors which cells are in pattern for a direct lookup; clearPattern resets both together.
     */
    private final boolean[][] drawn = new boolean[3][3];
    private DisplayMode displayMode = DisplayMode.Correct;
    /**
     * True from the first added cell until the finger lifts or a reset; it makes onPatternStart
     * fire once and draws the line to the finger.
     */
    private boolean patternInProgress;
    /**
     * Last touch position, stored on every event, used as the loose end of the path.
     */
    private float fingerX;
    private float fingerY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    /**
     * Empties the grid and goes back to the Correct mode.
     */
    public void clearPattern() {
        pattern.clear();
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                drawn[r][c] = false;
            }
        }
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    /**
     * Drops a drawing in progress as well as the pattern.
     */
    public void resetState() {
        patternInProgress = false;
        clearPattern();
    }

    private float side() {
        // Side of the square grid: the smaller content dimension, e.g. 300 for 300 by 400 content.
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
    }

    private float centerX(int column) {
        float side = side();
        // Centres the square horizontally: width 400 with no padding and side 300 gives left 50
        // and column centres 100, 200 and 300.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - side) / 2;
        return left + side / 3 * (column + 0.5f);
    }

    private float centerY(int row) {
        float side = side();
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - side) / 2;
        return top + side / 3 * (row + 0.5f);
    }

    /** The cell whose centre is within a third of a cell of (x, y), or null. */
    private Cell cellAt(float x, float y) {
        // A third of a cell, since a cell is side/3: side 300 gives radius 33.3, so a touch
        // between dots hits nothing and null comes back.
        float radius = side() / 9;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                float dx = x - centerX(c);
                float dy = y - centerY(r);
                if (dx * dx + dy * dy <= radius * radius) {
                    return Cell.of(r, c);
                }
            }
        }
        return null;
    }

    private void addCell(Cell cell) {
        drawn[cell.row][cell.column] = true;
        pattern.add(cell);
        if (listener != null) {
            listener.onPatternCellAdded(pattern);
        }
    }

    /** Adds the cell hit at (x, y), with the cell it jumped over on the way (e.g. 1 to 3 passes 2). */
    private void detectAndAddHit(float x, float y) {
        Cell cell = cellAt(x, y);
        if (cell == null || drawn[cell.row][cell.column]) {
            return;
        }
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            // Both steps even means a straight jump over one cell: (0,0) to (0,2) passes (0,1),
            // and (0,0) to (2,2) passes (1,1); neighbours such as (0,0) to (0,1) have an odd step
            // and add nothing between.
            if (dRow % 2 == 0 && dColumn % 2 == 0) {
                Cell middle = Cell.of(last.row + dRow / 2, last.column + dColumn / 2);
                // A middle cell already in the pattern is crossed without being added again.
                if (!drawn[middle.row][middle.column]) {
                    addCell(middle);
                }
            }
        }
        addCell(cell);
        // Only the first cell can leave the list at size 1, because a middle cell needs a previous
        // one, so onPatternStart fires once per drawing.
        if (pattern.size() == 1 && !patternInProgress) {
            patternInProgress = true;
            if (listener != null) {
                listener.onPatternStart();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch drops the previous pattern and the Wrong mode; a touch-down that
                // misses every dot reports a clear.
                resetState();
                detectAndAddHit(event.getX(), event.getY());
                if (pattern.isEmpty() && listener != null) {
                    listener.onPatternCleared();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Intermediate positions batched into one move are checked in order, so cells
                // passed between two events are not lost.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                detectAndAddHit(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // Lifting with no cells reports nothing.
                if (!pattern.isEmpty()) {
                    patternInProgress = false;
                    if (listener != null) {
                        listener.onPatternDetected(pattern);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                resetState();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                break;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        invalidate();
        // Taking every event keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellSize = side() / 3;
        boolean wrong = displayMode == DisplayMode.Wrong;
        // Read on every draw, so a change of the preference shows on the next redraw.
        boolean showPath = !Preference.isHidePath();
        int pathColor = wrong ? COLOR_WRONG : COLOR_PATH;

        if (showPath && !pattern.isEmpty()) {
            paint.setStyle(Paint.Style.STROKE);
            // Line width is a twelfth of a cell: side 300 gives cells of 100 and a stroke of about
            // 8.3.
            paint.setStrokeWidth(cellSize / 12);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(pathColor);
            for (int i = 1; i < pattern.size(); i++) {
                Cell a = pattern.get(i - 1);
                Cell b = pattern.get(i);
                canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), paint);
            }
            if (patternInProgress) {
                Cell last = pattern.get(pattern.size() - 1);
                canvas.drawLine(centerX(last.column), centerY(last.row), fingerX, fingerY, paint);
            }
        }

        paint.setStyle(Paint.Style.FILL);
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                // Touched dots are drawn at radius cellSize/6 in the path colour, the others at
                // cellSize/12.
                if (showPath && drawn[r][c]) {
                    paint.setColor(pathColor);
                    canvas.drawCircle(centerX(c), centerY(r), cellSize / 6, paint);
                } else {
                    // With the path hidden, every dot stays small, and the Wrong mode turns them
                    // all red, since no touched cell is shown.
                    paint.setColor(wrong && !showPath ? COLOR_WRONG : COLOR_DOT);
                    canvas.drawCircle(centerX(c), centerY(r), cellSize / 12, paint);
                }
            }
        }
    }
}
