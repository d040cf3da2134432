package com.fenmenix.iwscan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

// A class for the cellular / radio scanning screen display
public class ScanCellular extends View
{
	private static final int[] gradientColors = { 0xff008000, 0xfffff000, 0xff800000 };
	private static final float[] gradientStops = { 0.5f, 0.7f, 0.9f };

	static final int[] bandColors = {
		0xffc08000,
		0xff800000,
		0xff0080c0,
		0xff008000,
		0xff800080,
		0xff00c0c0,
		0xffffe080,
		0xff8080ff,
		0xffc080c0,
		0xff80c080,
		0xffff8080,
		0xffc0ff40,
		0xff804000,
	};

	int counter = 0;
	
	private ScanActivity activity = null;
	
	private ArrayList cells = new ArrayList();
	
	private ArrayList labelBoxes = new ArrayList();

	private Canvas canvas = null;
	private Paint paint = new Paint();
	private Path path = new Path();
	private Rect textBounds = new Rect();
	private RectF plotArea = null, bottomArea = null;
	/**
	 * Signal units run from -40 at the top to -140 at the bottom, so height() is -100 and width()
	 * is 70; the negative height is what makes toY put stronger signals higher.
	 */
	Rect viewport = new Rect(0, -40, 70, -140);

	private Runnable redrawTask = new CellularRedrawTask(this);
	private Random random = new Random();
	
	private float textHeight;
	private float padding;
	private float halfPadding;
	private float quarterPadding;
	
	private int frame = 0;
	
	// The custom constructor must be declared to be able to inflate from an xml file
	public ScanCellular(Context c, AttributeSet a)
    {
        super(c, a);
        
        // The host context must be a ScanActivity or this cast throws during inflation.
        activity = (ScanActivity) c;
		paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.small_text));
		// The height of a capital T serves as the line height for every label and margin below.
		paint.getTextBounds("T", 0, 1, textBounds);
		
		textHeight = textBounds.height();
		padding = getResources().getDimensionPixelSize(R.dimen.padding);
		halfPadding = getResources().getDimensionPixelSize(R.dimen.padding) / 2;
		quarterPadding = getResources().getDimensionPixelSize(R.dimen.padding) / 4;
    }
	
	// A helper function for translating a horizontal value to a plot position
	private float toX(float f)
	{
		// With width 70, a column at 35 lands in the middle of the plot.
		return plotArea.left + (f - viewport.left) * plotArea.width() / viewport.width();
	}
	
	// A helper function for translating a signal level to a vertical plot position
	private float toY(float f)
	{
		// Example: -40 maps to plotArea.top and -140 maps to plotArea.top plus the full height,
		// i.e. plotArea.bottom.
		return plotArea.top + (f - viewport.top) * plotArea.height() / viewport.height();
	}
	
	// Adjust the vertical scale value to make a scrolling effect
	public final void scroll(int i)
	{
		// Apply vertical scrolling change to viewport
		viewport.top = Math.max(viewport.top + (i), -90);
	}
	
	// Drops all records when the phone leaves service
	public final void clear()
	{
		cells.clear();
	}
	
	// Updates the cell records with a new scan result
	public final void updateCell(HashMap result)
	{
		// After the search loop, i equal to size() means no record has this address.
		int i = 0;
		
		try
		{
			// Find the first matching scan result by address to find previous history
			for (i = 0; i < cells.size(); i++)
			{
				// ...and break at the first match on address
				if (((CellularScanResult) cells.get(i)).addr.equals(result.get("addr"))) break;
			}
			
			// Create a new record if necessary
			if (i == cells.size())
	        {
				cells.add(new CellularScanResult(this, (byte) 0));
	        }
			
			CellularScanResult cell = (CellularScanResult) cells.get(i);

			// Update by latest scan results
	        cell.address = (String) result.get("name");
	        cell.addr = (String) result.get("addr");
	        cell.capabilities = ((String)result.get("info")).split("\n");
	        cell.bandwidth = (Integer) result.get("bandw");
	        cell.signal = (Integer) result.get("signal");
	        // A positive updated mark is what lets the detail lines be drawn in the label.
	        cell.updated = 1;	// marks the record as updated
	        
	        // Keep no more than six records
	        if (cells.size() > 6)
	        {
	        	// Drops the oldest record once a seventh exists.
	        	cells.remove(0);
	        }
	        
	        // Move the updated record to the end of the list
	        cells.remove(cell);
	        cells.add(cell);
		}
		catch (Exception e)
		{
			activity.setDetailText("cell.update: " + e.toString());
		}

        // Position the plot columns in list order
        for (i = 0; i < cells.size(); i++)
        {
        	CellularScanResult cell = (CellularScanResult) cells.get(i);
        	// Columns sit at 10, 20 … 60, inside the viewport width of 70 and on the same 10-unit
        	// grid as the channel labels.
        	cell.rank = (i + 1) * 10;
        }
	}

	// This is the main graphical draw routine
	@Override
	public void onDraw(Canvas canvas)
	{
		long t = System.currentTimeMillis();
		
		int w = getWidth();
		int h = getHeight();
		int i, j;

		// Leaves a text row plus padding above and below for the channel numbers.
		plotArea = new RectF(0, textHeight + padding * 3, w, h - textHeight - padding * 3);
		bottomArea = new RectF(0, h - h / 4, w, h - padding);
		this.canvas = canvas;
		
		// Draw the vertical scale lines
		paint.setAntiAlias(false);
		paint.setStrokeWidth(1.0f);
		paint.setColor(0x20ffffff);
		
		// Major lines every 10 units, from just below the top to just above the bottom; the edges
		// themselves get none.
		for (i = viewport.top - 10; i > viewport.bottom; i -= 10)
		{
			canvas.drawLine(plotArea.left, toY(i), plotArea.right, toY(i), paint);
		}
		
		paint.setColor(0x10ffffff);
		for (i = viewport.top - 10; i > viewport.bottom && activity.showMinorLines; i -= 10)
		{
			// Minor lines at 2, 4, 6 and 8 units past each major line.
			for (j=2; j<10; j+=2)
            {
				canvas.drawLine(plotArea.left, toY(i+j), plotArea.right, toY(i+j), paint);
            }
		}
		
		// Label the levels
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setColor(Color.WHITE);

		if (activity.showSignals)
    	{
			for (i = viewport.top - 10; i > viewport.bottom; i -= 10)
			{
				canvas.drawText("" + i, plotArea.right - halfPadding, toY(i) - halfPadding, paint);
			}
    	}
		
		// Draw vertical lines on axis
		paint.setAntiAlias(false);
		paint.setColor(0x20ffffff);
		
		for (i = viewport.left + 10; i < viewport.right; i += 10)
		{
			canvas.drawLine(toX(i), plotArea.top, toX(i), plotArea.bottom, paint);
		}
		
		// Label the channels
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.WHITE);
		
		// Grid position 10 is labelled 1, 20 is labelled 2, and so on, matching the column ranks.
		for (i = viewport.left + 10, j = 1; i < viewport.right; i += 10, j += 1)
		{
			canvas.drawText("" + j, toX(i), plotArea.top - padding, paint);
			canvas.drawText("" + j, toX(i), plotArea.bottom + padding + textHeight, paint);
		}
		
		// Draw the traces in the first pass and the labels in the second
		for (j = 0; j < 2; j++)
		{
			// Plot each of the cell traces
			for (i = 0; i < cells.size(); i++)
			{
				try
				{
					// The label pass walks the list backwards, so the newest record claims its
					// label spot first and older labels get pushed up.
					CellularScanResult cell = (CellularScanResult) cells.get(j == 0 ? i : cells.size() - i - 1);

					// Skip invalid records
					if (j == 0 && !cell.isInvalid())
					{
						// Centres the band on its rank: a quality of 4 at rank 30 spans 28 to 32.
						float x = cell.rank - cell.bandwidth / 2;
						
						paint.setAntiAlias(false);
						paint.setColor(activity.monochrome ? 0xffffe080 : cell.color);
						
						// Set line width and optional gradient selection
						paint.setStrokeWidth(activity.showContourThird ? padding * 2 : activity.showContourAlt ? padding : halfPadding);
						paint.setShader(activity.showGradient ? new LinearGradient(0, toY(0), 0, toY(viewport.bottom), gradientColors, gradientStops, Shader.TileMode.CLAMP) : null);
						
						path.rewind();
			
						// To smooth peaks, a trend line is used...
						float xold = toX(x);		// start at the left edge of the band
						float yold = plotArea.bottom;				// drawn from the bottom
						float xnew = xold;
						float ynew = yold;
						int k;
						path.moveTo(xold, yold);
	            
	                    // For each channel of the bandwidth, plot a point at the signal level
						for (k = 0; k < cell.bandwidth; k++, x++)
						{
							// Draw selected chart type at each channel - columns, or rounded contour
							xnew = toX(x + 0.5f);
							// Adds up to halfPadding pixels of random flicker; nextInt throws
							// unless halfPadding is at least 1.
							ynew = toY(cell.bottomPosition) + random.nextInt((int) halfPadding);
							if (activity.showColumns)
							{
								canvas.drawRect(toX(x), ynew, toX(x + 1) - quarterPadding, plotArea.bottom, paint);
							}
							else
							{
								path.quadTo(xold, yold, xnew, ynew);
							}
							xold = xnew;
							yold = ynew;
						}
						// Closes the shape back down to the bottom edge at the band's right end.
						path.quadTo(xold, yold, toX(x), plotArea.bottom);
						
						// Draw the shape
						paint.setAntiAlias(true);
						
						if (activity.showContour)
						{
							paint.setStyle(Paint.Style.STROKE);
							canvas.drawPath(path, paint);
						}
						else if (activity.showContourAlt)
						{
							paint.setStyle(Paint.Style.STROKE);
							canvas.drawPath(path, paint);
						}
						else if (activity.showContourThird)
						{
							paint.setStyle(Paint.Style.STROKE);
							canvas.drawPath(path, paint);
						}
						else if (!activity.showColumns)
						{
							paint.setStyle(Paint.Style.FILL);
							canvas.drawPath(path, paint);
						}
						
						// Restores fill and clears the shader so the next record and the labels
						// start from plain paint.
						paint.setStyle(Paint.Style.FILL);
						paint.setShader(null);
					}
	
					// Draw cell address labels last above the signal curve
					if (j == 1 && !cell.isInvalid())
					{
						String mText[] = (activity.showWifiDetails && cell.updated > 0) ? cell.capabilities : new String[0];
						// The box is as wide as the longer of the name and the first detail line.
						float mWidth = paint.measureText(mText.length > 0 && mText[0].length() > cell.address.length() ? mText[0] : cell.address);
						float topSpace = padding, bottomSpace = padding;
						float left = toX(cell.rank) - mWidth / 2;
						float top = toY(cell.bottomPosition) - (textHeight + padding);
						float right = toX(cell.rank) + mWidth / 2;
						float bottom = toY(cell.bottomPosition) + (textHeight + padding) * mText.length + (mText.length > 0 ? bottomSpace : 0);
						RectF labelBox = new RectF(left, top, right, bottom);
						
						// Avoid overlapping other labels
						for (int l = 0; l < labelBoxes.size(); l++)
						{
							if (RectF.intersects((RectF) labelBoxes.get(l), labelBox))
							{
								// Moves the box up so its bottom sits one pixel above the box it
								// hit, then rescans every box, because the move can cause new
								// overlaps.
								labelBox.offset(0, ((RectF) labelBoxes.get(l)).top - labelBox.bottom - 1);
								topSpace = 0;
								l = -1; // repeat scan again from scratch
							}
						}
						
						labelBoxes.add(labelBox);

						paint.setStyle(Paint.Style.FILL);
						paint.setTextAlign(Paint.Align.CENTER);
						paint.setColor(activity.monochrome ? 0xffc08000 : cell.color);
						paint.setShadowLayer(2, 0, 0, Color.BLACK);
						paint.setFakeBoldText(true);

						// Draw the name at the top of the label
						float baseline = labelBox.top + textHeight;
						canvas.drawText(cell.address, labelBox.centerX(), baseline, paint);
						paint.setFakeBoldText(false);
						paint.setColor(Color.WHITE);

						// Draw the detail lines below it, as far as they fit in the plot area
						baseline += topSpace;
						for (String line : mText)
						{
							// Lines whose baseline would fall below the plot are skipped, though
							// the baseline still advances.
							if ((baseline += textHeight + padding) < plotArea.bottom)
							{
								canvas.drawText(line, labelBox.centerX(), baseline, paint);
							}
						}
						paint.setShadowLayer(0, 0, 0, 0);
					}
					
					// Make the curves move smoothly toward the signal level
					if (j == 1)
					{
						// Runs once per frame and closes a fifth of the gap each time: a trace at
						// -140 heading for -60 moves 16 units on the first frame.
						cell.bottomPosition += (cell.signal - cell.bottomPosition) / 5;
					}
				}
				catch (Exception e)
				{
					activity.setDetailText("cell.draw: " + e.toString());
				}
	
			}
			
			// Boxes only need to avoid each other within one frame, so the list starts empty each
			// time.
			labelBoxes.clear();
		}

		// Resubmit request to redraw the screen as a cinema animation
		removeCallbacks(redrawTask);
        // Aims for a frame every 50 ms: a 20 ms draw waits 30 ms, and a draw over 50 ms reposts at
        // once.
        postDelayed(redrawTask, Math.max(50 - System.currentTimeMillis() + t, 0));
	}
}
