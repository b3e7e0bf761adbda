<?xml version="1.0" encoding="UTF-8"?>
<rss version="2.0">
<channel>
<title>Actualización de temas</title>
<item>
<guid>1001</guid>
<title>Asma</title>
<link>http://www.medportal-es.example/enfermedades/asma</link>
<pubDate>Mon, 07 Dec 2026 10:00:00 +0100</pubDate>
<description><![CDATA[<p>Sociedad Española de Neumología, guía 2026.</p>]]></description>
<chapter title="¿Qué es el asma?"><![CDATA[<p>El asma es una enfermedad crónica de las vías respiratorias que causa tos y falta de aire.</p>]]></chapter>
<chapter title="Tratamiento"><![CDATA[<p>Se trata con medicamentos por <ilink id="1003" >inhalación</ilink>.</p><onmeda_object type="gallery"><param type="galleryid" >501</param></onmeda_object>]]></chapter>
</item>
<item>
<guid>1002</guid>
<title>Varicela</title>
<link>http://www.medportal-es.example/enfermedades/varicela</link>
<pubDate>Tue, 08 Dec 2026 09:30:00 +0100</pubDate>
<description></description>
<chapter title="Síntomas"><![CDATA[<p>Aparecen pequeñas ampollas que pican por todo el cuerpo, a menudo con fiebre.</p>]]></chapter>
</item>
<item>
<guid>1003</guid>
<title>Inhalación</title>
<link>http://www.medportal-es.example/tratamientos/inhalacion</link>
<pubDate>Tue, 08 Dec 2026 09:30:00 +0100</pubDate>
<description></description>
<chapter title="Cómo se hace"><![CDATA[<p>El medicamento se aspira por la boca con un inhalador o una cámara espaciadora.</p>]]></chapter>
</item>
<item>
<guid>1004</guid>
<title>Correr</title>
<link>http://www.medportal-es.example/en-forma/correr</link>
<pubDate>Wed, 09 Dec 2026 08:00:00 +0100</pubDate>
<description></description>
<chapter title="Para empezar"><![CDATA[<p>Empiece con tres salidas de veinte minutos por semana a un ritmo cómodo.</p>]]></chapter>
</item>
<item>
<guid>1005</guid>
<title>Estiramientos de espalda</title>
<link>http://www.medportal-es.example/en-forma/espalda</link>
<pubDate>Wed, 09 Dec 2026 08:00:00 +0100</pubDate>
<description></description>
<chapter title="Primer ejercicio"><![CDATA[<p>Túmbese boca arriba y lleve las rodillas al pecho durante treinta segundos.</p><onmeda_object type="video"><param type="id" >21</param></onmeda_object>]]></chapter>
<chapter title="Segundo ejercicio"><![CDATA[<p>A cuatro patas, arquee la espalda hacia arriba y después hacia abajo, despacio.</p>]]></chapter>
</item>
<item>
<guid>1006</guid>
<title>Tos</title>
<link>http://www.medportal-es.example/sintomas/tos</link>
<pubDate>Thu, 10 Dec 2026 12:00:00 +0100</pubDate>
<description></description>
<chapter title="Causas"><![CDATA[<p>La tos suele deberse a un resfriado, pero también al <ilink id="1001" >asma</ilink>.</p>]]></chapter>
</item>
<item>
<guid>2001</guid>
<title>Quemaduras</title>
<link>http://www.medportal-es.example/primeros-auxilios/quemaduras</link>
<pubDate>Fri, 11 Dec 2026 09:00:00 +0100</pubDate>
<description></description>
<chapter title="Qué hacer"><![CDATA[<p>Enfríe la quemadura con agua del grifo, no helada, durante diez a veinte minutos.</p>]]></chapter>
</item>
<item>
<guid>2002</guid>
<title>Atragantamiento</title>
<link>http://www.medportal-es.example/primeros-auxilios/atragantamiento</link>
<pubDate>Fri, 11 Dec 2026 09:00:00 +0100</pubDate>
<description></description>
<chapter title="Qué hacer"><![CDATA[<p>Anime a toser. Si no puede, dé cinco golpes entre los omóplatos y llame al 112.</p>]]></chapter>
</item>
<item>
<guid>2003</guid>
<title>Hemorragias</title>
<link>http://www.medportal-es.example/primeros-auxilios/hemorragias</link>
<pubDate>Fri, 11 Dec 2026 09:00:00 +0100</pubDate>
<description></description>
<chapter title="Qué hacer"><![CDATA[<p>Presione la herida con un paño limpio sin soltar y eleve la zona si es posible.</p>]]></chapter>
</item>
</channel>
</rss>
