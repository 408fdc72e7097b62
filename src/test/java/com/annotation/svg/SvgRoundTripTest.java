package com.annotation.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.am.svg.parser.SvgDocumentParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SvgRoundTripTest {

    private static SvgElement readBack(SvgElement element) throws Exception {
        List<SvgElement> elements = SvgDocumentParser.parse(element.getSummary()).getElements();
        assertEquals(1, elements.size());
        return elements.get(0);
    }

    @Test
    public void annotationSvgIsParsedAndWrittenBack() throws Exception {
        String svg = "<svg width=\"600\" height=\"800\">"
                + "<path d=\"M 10 10 l 20 0 q 5 5 10 0 Z\" style=\"fill:none;stroke:rgb(255,0,0);stroke-width:3\"/>"
                + "<polyline points=\"1,2 3,4 5,6\" style=\"stroke:#0000ff;stroke-opacity:0.5;stroke-width:4px\"/>"
                + "<ellipse cx=\"50\" cy=\"60\" rx=\"20\" ry=\"10\" style=\"stroke:rgb(0,128,0);stroke-width:2\"/>"
                + "<textArea x=\"5\" y=\"6\" width=\"100\" height=\"40\" style=\"fill:rgb(0,0,0);font-size:20\">a &lt; b</textArea>"
                + "</svg>";
        List<SvgElement> elements = SvgDocumentParser.parse(svg).getElements();
        assertEquals(elements.toString(), 4, elements.size());

        SvgPath path = (SvgPath) readBack(elements.get(0));
        assertEquals(3, path.getSegments().size());
        assertTrue(path.isClosed());
        assertEquals(30f, path.getSegments().get(1).getX(), 0.01f);
        assertEquals(40f, path.getSegments().get(2).getX(), 0.01f);
        assertEquals(0xFFFF0000, (int) path.getStrokeColor());
        assertTrue(path.getBounds().contains(35, 10));

        assertEquals(127, (int) elements.get(1).getAlpha());
        SvgPolyline line = (SvgPolyline) readBack(elements.get(1));
        assertEquals(3, line.getPoints().size());
        assertEquals(4f, line.getStrokeWidth(), 0f);

        SvgEllipse ellipse = (SvgEllipse) readBack(elements.get(2));
        assertEquals(50f, ellipse.getCx(), 0f);
        assertEquals(10f, ellipse.getRy(), 0f);

        SVGTextareaElement text = (SVGTextareaElement) readBack(elements.get(3));
        assertEquals("a < b", text.getText());
        assertEquals(20f, text.getFontSize(), 0f);
    }

    @Test
    public void savedArrowIsReadBackAsAnArrow() throws Exception {
        SvgArrowLine arrow = new SvgArrowLine();
        arrow.setStrokeColor(0xFF0000FF);
        arrow.startPoint = new android.graphics.PointF(10, 10);
        arrow.endPoint = new android.graphics.PointF(110, 10);
        arrow.computeBounds();
        SvgArrowLine back = ((SvgPath) readBack(arrow)).toShapeElement();
        assertEquals(110f, back.endPoint.x, 0.5f);
        assertEquals(10f, back.endPoint.y, 0.5f);
    }

    @Test
    public void rectLinePolygonAndGroupAreParsedAndWrittenBack() throws Exception {
        String svg = "<svg width=\"600\" height=\"800\">"
                + "<rect x=\"10\" y=\"20\" width=\"30\" height=\"40\" rx=\"5\" style=\"stroke:rgb(255,0,0);stroke-width:2\"/>"
                + "<line x1=\"1\" y1=\"2\" x2=\"300\" y2=\"400\" style=\"stroke:rgb(0,0,255);stroke-width:3\"/>"
                + "<polygon points=\"0,0 10,0 10,10\" style=\"fill:rgb(0,255,0)\"/>"
                + "<g transform=\"scale(2) rotate(45,10,20)\"><line x1=\"0\" y1=\"0\" x2=\"5\" y2=\"5\"/></g>"
                + "</svg>";
        List<SvgElement> elements = SvgDocumentParser.parse(svg).getElements();
        assertEquals(elements.toString(), 4, elements.size());

        SvgRect rect = (SvgRect) readBack(elements.get(0));
        assertEquals(30f, rect.getWidth(), 0f);
        assertEquals(5f, rect.getRx(), 0f);
        assertTrue(rect.getBounds().contains(25, 45));

        SvgLine line = (SvgLine) readBack(elements.get(1));
        assertEquals(300f, line.getX2(), 0f);
        assertEquals(0xFF0000FF, (int) line.getStrokeColor());

        assertEquals(3, ((SvgPolygon) readBack(elements.get(2))).getPoints().size());

        SvgGroup group = (SvgGroup) elements.get(3);
        assertEquals(1, group.getChildren().size());
        assertEquals(45f, group.getRotation(), 0f);
        assertEquals(10f, group.getCenter().x, 0f);
    }

    @Test
    public void aShortHexColorIsReadPerChannel() throws Exception {
        String svg = "<svg width=\"600\" height=\"800\">"
                + "<line x1=\"1\" y1=\"2\" x2=\"300\" y2=\"400\" style=\"stroke:#f00;stroke-width:3\"/>"
                + "</svg>";
        assertEquals(0xFFFF0000, (int) SvgDocumentParser.parse(svg).getElements().get(0).getStrokeColor());
    }

    @Test
    public void elementsAfterAGroupStayOutsideIt() throws Exception {
        String svg = "<svg width=\"600\" height=\"800\">"
                + "<g transform=\"rotate(45,10,20)\"><line x1=\"0\" y1=\"0\" x2=\"5\" y2=\"5\"/></g>"
                + "<g><rect x=\"1\" y=\"2\" width=\"3\" height=\"4\"/></g>"
                + "<line x1=\"1\" y1=\"2\" x2=\"300\" y2=\"400\"/>"
                + "</svg>";
        List<SvgElement> elements = SvgDocumentParser.parse(svg).getElements();
        assertEquals(elements.toString(), 3, elements.size());
        assertEquals(1, ((SvgGroup) elements.get(0)).getChildren().size());
        assertEquals(1, ((SvgGroup) elements.get(1)).getChildren().size());
        assertEquals(300f, ((SvgLine) elements.get(2)).getX2(), 0f);
    }

    @Test
    public void textWithItsFontSizeInPointsIsRead() throws Exception {
        String svg = "<svg width=\"600\" height=\"800\">"
                + "<textArea x=\"5\" y=\"6\" width=\"100\" height=\"40\" style=\"font-size:12pt\">Hello</textArea>"
                + "<line x1=\"1\" y1=\"2\" x2=\"300\" y2=\"400\"/>"
                + "</svg>";
        List<SvgElement> elements = SvgDocumentParser.parse(svg).getElements();
        assertEquals(elements.toString(), 2, elements.size());
        assertEquals("Hello", ((SVGTextareaElement) elements.get(0)).getText());
    }

    @Test
    public void groupWithAudioAndImageCompletesWithoutAModelCallback() throws Exception {
        String svg = "<svg width=\"600\" height=\"800\"><g>"
                + "<audio xlink:href=\"a.3gp\" type=\"audio/3gpp\"/>"
                + "<image x=\"1\" y=\"2\" width=\"3\" height=\"4\" xlink:href=\"b.png\"/>"
                + "</g></svg>";
        SvgGroup group = (SvgGroup) SvgDocumentParser.parse(svg).getElements().get(0);
        assertEquals(2, group.getChildren().size());
        final boolean[] completed = {false};
        group.completeChildren(new com.belrazo.binder.model.interactor.Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                completed[0] = true;
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
        assertTrue(completed[0]);
    }

    @Test
    public void aBubbleWhoseVoiceIsTakenOffKeepsItsImage() throws Exception {
        for (String id : new String[]{null, "bubble-1"}) {
            SvgBubble bubble = new SvgBubble();
            bubble.setUniqueId(id);
            bubble.setImage("/sdcard/bubble.png", new android.graphics.PointF(50, 50), 100, 60);
            bubble.setAudio("/sdcard/voice.3gp");
            bubble.setAudio(null);
            assertEquals(id, 1, bubble.getChildren().size());
            assertTrue(id, bubble.getChildren().get(0) instanceof SvgImageElement);
        }
    }
}
